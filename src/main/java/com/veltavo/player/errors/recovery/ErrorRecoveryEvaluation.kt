package com.veltavo.player.errors.recovery

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.utils.log.Logger

/**
 * Extension method on [PlaybackStateEvent.PlayerErrorEvent] to check whether a corresponding
 * error can be recovered from or not.
 *
 * If the error can be recovered from, an instance of [ErrorRecovery] class is returned,
 * which performs error recovery.
 *
 * @param errorRecoveryUseCase error recovery use case that recovers the error.
 * @param isRetryEnabled flag to indicate whether an error recovery is enabled or not.
 * @return instance of class [ErrorRecoveryHandler.ErrorRecoveryEvaluation].
 */
internal fun PlaybackStateEvent.PlayerErrorEvent.evaluateErrorRecovery(
    errorRecoveryUseCase: ErrorRecovery,
    isRetryEnabled: Boolean,
): ErrorRecoveryHandler.ErrorRecoveryEvaluation {
    val errorEvent = this
    // With retry disabled, the event is returned unchanged and no recovery is offered.
    return if (!isRetryEnabled) {
        ErrorRecoveryHandler.ErrorRecoveryEvaluation(errorEvent, null)
    } else {
        // The cause is evaluated when present, looking through one level of wrapping.
        with(exception.cause ?: exception) {
            Logger.telemetry.d("Recoverable error: $this, evaluating recovery...")

            val result = errorRecoveryUseCase.evaluateRecovery(this, errorEvent)
            ErrorRecoveryHandler.ErrorRecoveryEvaluation(
                errorEvent.copy(
                    shouldBeReported = result.shouldBeReported,
                    isHandled = result.isHandled
                ),
                if (result.isHandled) errorRecoveryUseCase else null
            )
        }
    }
}
