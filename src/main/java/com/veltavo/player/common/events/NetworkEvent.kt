package com.veltavo.player.common.events

import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import java.io.IOException

/** The player's network requests. */
sealed class NetworkEvent {
    /** A request that started: what it loads, from where, and the media time it covers. */
    data class NetworkLoadStartedEvent(
        val requestId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val path: String?,
        val width: Int,
        val height: Int,
        val mediaStartTimeMs: Long,
        val mediaEndTimeMs: Long,
    ) : NetworkEvent()

    /** A request that was cancelled. */
    data class NetworkLoadCanceledEvent(
        val requestId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val responseHeaders: Map<String, List<String>>,
    ) : NetworkEvent()

    /** A request that completed, with the bytes it loaded and the bitrate of their format. */
    data class NetworkLoadCompletedEvent(
        val requestId: Long,
        val bytesLoaded: Long,
        val bitrate: Int?,
        val responseHeaders: Map<String, List<String>>,
    ) : NetworkEvent()

    /** A request that failed, with what it loaded, its host and the error. */
    data class NetworkLoadErrorEvent(
        val requestId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val responseHeaders: Map<String, List<String>>,
        val error: IOException,
    ) : NetworkEvent()
}
