package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode

/**
 * The stream that a pause ad shows over: whether it takes pause ads, its own pause ad, its
 * content and playback, and what a request for a pause ad names.
 */
data class PauseStream(
    val isEnabled: Boolean,
    val pauseAd: PauseAd?,
    val context: StreamContext,
    val playbackId: String,
    val content: ContentMetadata,
    val contentId: String,
    val streamInfo: StreamInfo,
    val streamProviderSessionId: String?,
    val playbackUrl: String?,
) {
    val manifestType: StreamType
        get() = if (streamInfo.streamMode is StreamMode.Vod) StreamType.VOD else StreamType.LIVE

    fun request(): Metadata = Metadata(context, streamProviderSessionId, playbackUrl)

    /** Who watches the stream, and on what. */
    data class StreamContext(
        val pirId: String,
        val streamId: String,
        val sessionId: String?,
        val contentId: String,
        val userId: String?,
        val deviceType: String,
        val deviceId: String?,
        val isLimitAdTracking: Boolean?,
        val isOptOut: Boolean,
    )

    /** What a dynamic pause ad request names. */
    data class Metadata(val context: StreamContext, val streamProviderSessionId: String?, val playbackUrl: String?)
}
