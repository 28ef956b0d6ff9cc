package com.veltavo.mux.utils

import com.veltavo.mux.model.VideoData
import com.veltavo.mux.model.ViewData
import com.veltavo.player.common.events.ErrorEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamInfo

/** The SDK's video and view data, from the player's content, streams and errors. */
object MuxUtils {
    /** The source that the stream info names; empty when it names none. */
    fun getCustomUrl(streamInfo: StreamInfo): String = streamInfo.url

    /** The stream's type as the experiment name: "primary" or "fallback". */
    fun streamTypeName(type: StreamInfo.Type): String = type.name.lowercase()

    fun buildInitialVideoData(contentMetadata: ContentMetadata) = VideoData(contentMetadata.id)

    /** The content's id, the duration known so far, the stream's mode ("vod", "channel", ...) and its source. */
    fun buildVideoData(contentMetadata: ContentMetadata, streamInfo: StreamInfo, durationMs: Long) = VideoData(
        contentMetadata.id,
        durationMs.takeIf { it > 0 },
        streamInfo.streamMode::class.simpleName?.lowercase(),
        getCustomUrl(streamInfo).takeIf { it.isNotEmpty() },
    )

    /** The view's session, and the DRM of the stream that failed. */
    fun buildViewData(sessionId: String, event: ErrorEvent) =
        ViewData(sessionId, event.error.streamInfo?.drm?.schema?.name?.lowercase())
}
