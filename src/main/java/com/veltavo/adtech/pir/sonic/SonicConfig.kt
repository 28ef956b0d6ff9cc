/*
 * Holds the config-side values for a Sonic playback request, grouped into media, session and
 * consent parts. SonicPlaybackRequestParametersFactory copies them into each request, letting
 * session values replace some of them.
 */
package com.veltavo.adtech.pir.sonic

import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

/** The app's fixed part of every Sonic playback request: network, site, player, media, session defaults and consent. */
data class SonicConfig(
    val networkId: String?,
    val siteId: String?,
    val playerName: String?,
    val userId: String?,
    val mediaInfo: SonicMediaInfo,
    val sessionInfo: SonicSessionInfo,
    val daiVersion: String,
    val consentInfo: SonicConsentInfo,
    val ssai: SsaiBeaconingConfig,
) {
    data class SonicMediaInfo(
        val mediaId: String?,
        val isTrackingEnabled: Boolean?,
        val mediaIdType: String?,
        val mediaType: String?,
        val mediaSourceName: String?,
        val defaultAccessId: String?,
    )

    /**
     * Each of these is only a fallback, used when the session's own value is null.
     */
    data class SonicSessionInfo(val adjourneyId: String?, val advertisingId: String?, val campaignId: String?)

    /**
     * privacyGdprApplies always comes from here; the two strings can be replaced by the session's
     * consent model.
     */
    data class SonicConsentInfo(val privacyGdprApplies: Boolean?, val privacyGdprConsent: String?, val privacyCcpa: String?)
}
