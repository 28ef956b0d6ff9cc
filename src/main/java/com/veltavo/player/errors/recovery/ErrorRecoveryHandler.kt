package com.veltavo.player.errors.recovery

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo

/**
 * <p>
 * This interface evaluates the [PlaybackStateEvent.PlayerErrorEvent] to check whether the corresponding
 * error can be recovered from or not.
 * </p>
 *
 * <p>
 * If so, then the class [ErrorRecovery] is used to perform various operations to perform the error recovery.
 * Please refer this class for possible error recovery scenarios.
 * </p>
 *
 */
interface ErrorRecoveryHandler {

    /**
     * Attributes of [evaluateError] function.
     *
     * @property errorEvent Error playback state event that contains an error
     * which needs to be recovered.
     * @property errorRecovery Error recovery use case responsible for recovering the error.
     */
    data class ErrorRecoveryEvaluation(
        val errorEvent: PlaybackStateEvent.PlayerErrorEvent,
        val errorRecovery: ErrorRecovery? = null,
    )

    /**
     * Evaluates the error event to check if it is recoverable.
     *
     * @param errorState Error playback state event that contains an error
     * which needs to be recovered.
     * @return an instance of class [ErrorRecoveryEvaluation]
     */
    fun evaluateError(errorState: PlaybackStateEvent.PlayerErrorEvent): ErrorRecoveryEvaluation

    /**
     * Upon executing new content, all current retry instances are no longer valid and must be replaced by a new one.
     *
     * @param streamInfo stream info for the new content to be played.
     */
    fun initWithNewStream(streamInfo: StreamInfo?)

    /**
     * Clean up any resources used by the error recovery.
     */
    fun release()
}
