package com.veltavo.adtech.sdk.comscore

import com.veltavo.adtech.comscore.ComscoreSettings

/**
 * Configuration for Comscore Analytics.
 */
interface ComscorePluginConfig {
    /**
     * Mandatory property. The registered publisher id with comscore.
     */
    val publisherId: String

    /**
     * The comscore client id.
     */
    val clientId: String

    /**
     * App level value specific to the customer.
     */
    val customerC2: String

    /**
     * The name of the page.
     */
    val pageName: String

    /**
     * The version of the app using this plugin
     */
    val appVersion: String

    /**
     * The sample rate for an implementation, or null if not set.
     */
    val sampleRate: Int?

    /**
     * The campaign value.
     */
    val campaign: String

    /**
     * Flag to enable the Comscore plugin.
     */
    val isEnabled: Boolean

    /**
     * The comscore product ID value
     */
    val productId: String

    /**
     * The reverse domain package name value
     */
    val packageName: String

    /**
     * Additional custom labels.
     */
    val labels: Map<String, String>

    /*
    Comscore SDK configuration.
     */
    val comscoreSettings: ComscoreSettings

    /** The partner's own names for its settings, as the app's config gives them. */
    val clientNumber: Int?
    val country: ComscoreSettings
    val playerName: String
    val projectId: String?
    val publisherName: String
    val site: String?
    val subSite: String?
    val vSite: String?
    val stationCodeMap: Map<String, String>?

    object ComscorePluginConfigDefaults {
        /**
         * Always returns false and never reads the given config, so anything using this default
         * treats every configuration as not opted out.
         */
        fun isOptedOut(config: ComscorePluginConfig): Boolean {
            return false
        }
    }
}
