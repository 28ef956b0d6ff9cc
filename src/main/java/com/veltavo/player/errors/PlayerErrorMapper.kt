package com.veltavo.player.errors

import androidx.media3.common.PlaybackException
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.utils.PlaybackErrorCodes

/**
 * Turns ExoPlayer's error into the player's error event: its code, its name and detail, and its
 * classification, from the failed request that caused it when one is known. It is fatal until
 * recovery finds a way on.
 */
object PlayerErrorMapper {
    fun map(
        error: PlaybackException,
        networkLoadErrorEvent: NetworkEvent.NetworkLoadErrorEvent?,
    ) = PlaybackStateEvent.PlayerErrorEvent(
        errorCode = PlaybackErrorCodes.fromPlaybackException(error),
        exception = error,
        errorType = error.errorCodeName,
        errorDetail = (error.cause ?: error).stackTraceToString(),
        errorClassification = PlaybackErrorClassifier.classifyPlaybackError(error, networkLoadErrorEvent),
    )
}
