package com.veltavo.player.errors.recovery

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo

/**
 * This interface is responsible for unifying error recovery logic and entry point of
 * managing them.
 * Given implementation is responsible for recovering a specific type of error.
 */
interface ErrorRecovery {

    /**
     * Upon executing new content, old retry instance is no longer valid,
     * a new one must be created.
     */
    fun initWithNewStream(streamInfo: StreamInfo? = null)

    /**
     * Evaluate the given error if it can be recovered from.
     * There should also be a retry attempt limit for error recovery.
     */
    fun evaluateRecovery(cause: Throwable, errorState: PlaybackStateEvent.PlayerErrorEvent): RecoveryResult

    /**
     * Instructs the ExoPlayerWrapper to re-prepare the player in case of recoverable playback error
     * and give the option to recover on that.
     */
    fun reprepareOnError()

    /**
     * Release all sources leading to memory leaks.
     */
    fun release()
}
