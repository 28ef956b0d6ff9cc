package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.comscore.ComscoreSettings
import com.veltavo.adtech.sdk.comscore.ComscorePluginConfig

/**
 * Holds the values for ComscorePluginConfig. toComscoreConfig only builds one after a market has
 * been resolved for the site.
 */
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
) : ComscorePluginConfig
