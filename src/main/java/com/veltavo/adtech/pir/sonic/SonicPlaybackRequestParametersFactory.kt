/*
 * Defines the serializable parameter set of one Sonic playback request and the factory that fills
 * it. The factory draws from three sources: fixed values from a SonicConfig, per-session values
 * from a SessionModel, and per-call values (playback id, live flag, user session id, segments
 * provider, PAL nonce) from its arguments. SonicRequestSerializer turns the result into JSON.
 */
package com.veltavo.adtech.pir.sonic

import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import kotlinx.serialization.Serializable

/** The ad parameters of one Sonic playback request. */
@Serializable
data class SonicPlaybackRequestParameters(
    val playbackId: String,
    val isLive: Boolean,
    val networkId: String?,
    val siteId: String?,
    val playerName: String?,
    val userId: String?,
    val sessionId: String?,
    val userSessionId: String?,
    val mediaId: String?,
    val mediaIdType: String?,
    val mediaType: String?,
    val mediaSourceName: String?,
    val accessId: String?,
    val isTrackingEnabled: Boolean?,
    val advertisingId: String?,
    val adJourneyId: String?,
    val campaignId: String?,
    val limitAdTracking: Boolean?,
    val daiVersion: String,
    val privacyGdprApplies: Boolean?,
    val privacyGdprConsent: String?,
    val privacyCcpa: String?,
    val segments: List<String>,
    val googlePalNonce: String?,
)

/**
 * Fills a request from the config template and the session: the session's ad ids and consent
 * strings win over the template's, and the segments and the PAL nonce are added when given.
 */
object SonicPlaybackRequestParametersFactory {
    /**
     * Session values win through ?:, so only a null session value falls back to the template, and
     * an empty string from the session is kept. This covers userId, advertisingId, adJourneyId,
     * campaignId and the two consent strings. Example: a session advertisingId of null with a
     * template value of "a1" yields "a1", while a session value of "b2" yields "b2".
     * limitAdTracking comes only from the session, and the media fields only from the template. A
     * null segments provider gives an empty list, never null.
     */
    @Suppress("LongParameterList")
    fun create(
        template: SonicConfig,
        sessionMetadata: SessionModel,
        userSessionId: String?,
        isLive: Boolean,
        playbackId: String,
        welredorSegmentsProvider: WelredorSegmentsProvider?,
        googlePalNonce: String?,
    ): SonicPlaybackRequestParameters = SonicPlaybackRequestParameters(
        playbackId = playbackId,
        isLive = isLive,
        networkId = template.networkId,
        siteId = template.siteId,
        playerName = template.playerName,
        userId = sessionMetadata.userModel?.userId ?: template.userId,
        sessionId = sessionMetadata.sessionId,
        userSessionId = userSessionId,
        mediaId = template.mediaInfo.mediaId,
        mediaIdType = template.mediaInfo.mediaIdType,
        mediaType = template.mediaInfo.mediaType,
        mediaSourceName = template.mediaInfo.mediaSourceName,
        accessId = template.mediaInfo.defaultAccessId,
        isTrackingEnabled = template.mediaInfo.isTrackingEnabled,
        advertisingId = sessionMetadata.advertisingId ?: template.sessionInfo.advertisingId,
        adJourneyId = sessionMetadata.adJourneyId ?: template.sessionInfo.adjourneyId,
        campaignId = sessionMetadata.adCampaignId ?: template.sessionInfo.campaignId,
        limitAdTracking = sessionMetadata.limitAdTracking,
        daiVersion = template.daiVersion,
        privacyGdprApplies = template.consentInfo.privacyGdprApplies,
        privacyGdprConsent = sessionMetadata.consentModel?.IABTCF ?: template.consentInfo.privacyGdprConsent,
        privacyCcpa = sessionMetadata.consentModel?.US_PRIVACY ?: template.consentInfo.privacyCcpa,
        segments = welredorSegmentsProvider?.segments().orEmpty(),
        googlePalNonce = googlePalNonce,
    )
}
