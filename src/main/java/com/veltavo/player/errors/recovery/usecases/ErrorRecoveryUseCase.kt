package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.errors.recovery.AbstractErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistry
import com.veltavo.player.errors.recovery.RecoveryException
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper

/**
 * Recovers from any playback error by preparing the player again, as often as the attributes
 * allow; once playback has gone on for the timeout, the recovery is reported with the error it
 * overcame. The use cases below are its kinds, one for each route of [com.veltavo.player.errors.recovery.ErrorRecoveryManager],
 * each with retries of its own.
 */
internal open class ErrorRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryRegistry: ErrorRecoveryRegistry,
    handler: Handler,
    playerStateManager: PlayerStateManager,
    eventConsumer: EventConsumer,
) : AbstractErrorRecovery(
    exoPlayerWrapper = exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar = errorRecoveryRegistry,
    handler = handler,
    playerStateManager = playerStateManager,
    eventConsumer = eventConsumer,
) {
    override fun buildRecoveryReport() =
        SuccessfulErrorRecoveryReport(RecoveryException("Recovered after $retryCount attempts", lastError))
}
