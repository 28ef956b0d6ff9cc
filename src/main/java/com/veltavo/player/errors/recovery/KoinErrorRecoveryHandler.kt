package com.veltavo.player.errors.recovery

import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.errors.recovery.usecases.ErrorRecoveryUseCase
import org.koin.core.parameter.emptyParametersHolder

/**
 * <p>
 * This class is an implementation of [ErrorRecoveryHandler] interface using [ErrorRecoveryUseCase]
 * taken from the "playerSession" scope.
 * </p>
 */
class KoinErrorRecoveryHandler : ErrorRecoveryHandler {
    /**
     * run executes at construction, so a missing "playerSession" scope throws PlayerException
     * right away. Koin's inject returns a Lazy, so the use case itself resolves on first access.
     */
    private val useCase: ErrorRecoveryUseCase by run {
        val parameters = emptyParametersHolder()
        val scope = DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException()
        scope.inject<ErrorRecoveryUseCase>(parameters = { parameters })
    }

    /**
     * Upon executing new content, all current retry instances are no longer valid and must be replaced by a new one.
     *
     * @param streamInfo stream info for the new content to be played.
     */
    override fun initWithNewStream(streamInfo: StreamInfo?) {
        useCase.initWithNewStream(streamInfo)
    }

    /**
     * Utility method that checks whether the error can be recovered using [useCase].
     * If it does, the method returns
     * a successful result [ErrorRecoveryHandler.ErrorRecoveryEvaluation.errorRecovery] to use
     * for recovering from the error.
     */
    override fun evaluateError(
        errorState: PlaybackStateEvent.PlayerErrorEvent,
    ): ErrorRecoveryHandler.ErrorRecoveryEvaluation {
        // Retry is always enabled for this handler.
        return errorState.evaluateErrorRecovery(
            errorRecoveryUseCase = useCase,
            isRetryEnabled = true
        )
    }

    /**
     * Release all sources leading to memory leaks in the corresponding [useCase].
     */
    override fun release() {
        useCase.release()
    }
}
