/*
 * Holds the values a Comscore plug-in needs, exactly as passed to the constructor, and derives the
 * plug-in's remaining members from them through getters, so they follow the stored values.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.comscore.ComscoreSettings
import com.veltavo.adtech.sdk.comscore.ComscorePluginConfig

data class DefaultComscorePluginConfig(
    override val appVersion: String,
    override val clientNumber: Int?,
    override val country: ComscoreSettings,
    override val playerName: String,
    override val projectId: String?,
    override val publisherId: String,
    override val publisherName: String,
    override val site: String?,
    override val subSite: String?,
    override val vSite: String?,
    override val stationCodeMap: Map<String, String>?,
) : ComscorePluginConfig {
    // The plug-in's members that the partner's section names otherwise; those it has no value for
    // stay empty.
    override val clientId: String get() = clientNumber?.toString().orEmpty()
    override val comscoreSettings: ComscoreSettings get() = country
    /**
     * A null stationCodeMap gives an empty labels map rather than null.
     */
    override val labels: Map<String, String> get() = stationCodeMap.orEmpty()
    /**
     * isEnabled is fixed to true and sampleRate to null, whatever values are passed in.
     */
    override val isEnabled: Boolean get() = true
    override val sampleRate: Int? get() = null
    override val customerC2: String get() = ""
    override val pageName: String get() = ""
    override val campaign: String get() = ""
    /**
     * productId comes from projectId, and a null projectId becomes an empty string.
     */
    override val productId: String get() = projectId.orEmpty()
    override val packageName: String get() = ""
}
