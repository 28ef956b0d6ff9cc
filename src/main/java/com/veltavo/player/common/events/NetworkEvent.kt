package com.veltavo.player.common.events

import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import java.io.IOException

/** The player's network requests. */
sealed class NetworkEvent {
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
