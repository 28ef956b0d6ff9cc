package com.veltavo.player.common.errors

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.playbackinfo.ResolverException

/**
 * The numeric code of a player error. A resolver error is 1000000 plus the HTTP status of the
 * playback service's refusal, or 1000999 when the service gave no error code; any other error
 * keeps its own code.
 */
object ErrorCodeMapper {
    private const val RESOLVER_ERROR = 1_000_000
    private const val NO_STATUS = 999

    fun mapErrorCode(errorEvent: PlaybackStateEvent.PlayerErrorEvent): Int {
        val error = (errorEvent.exception as? ResolverException)?.error ?: return errorEvent.errorCode
        return if (error.apiErrorCode.value.isNullOrEmpty()) {
            RESOLVER_ERROR + NO_STATUS
        } else {
            RESOLVER_ERROR + (error.httpErrorContext?.statusCode ?: NO_STATUS)
        }
    }
}
