package com.veltavo.player.errors.recovery

import android.os.Handler
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.log.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * This class serves as a base for creating error recovery, taking care of registration, filtering,
 * recovery attempts, retry timeout management, and reporting for errors from the
 * specific use case it handles.
 *
 * @param exoPlayerWrapper ExoPlayer wrapper instance for performing retry on it.
 * @param errorRecoveryUseCaseRegistrar Registrar to which this use-case should be registered upon creation.
 * @param handler Handler for managing delayed retry attempts execution. Cleared finally.
 * @param errorRecoveryAttributes Basic attributes such as retry limit or retry timeout.
 * @param playerStateManager Receives the report of a successful recovery.
 * @param eventConsumer PlaybackStateEvents are consumed here to start triggering recovery,
 * once [PlaybackStateEvent.PlaybackStartedEvent] takes place.
 */
internal abstract class AbstractErrorRecovery(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistry,
    val handler: Handler,
    private val errorRecoveryAttributes: ErrorRecoveryAttributes = ErrorRecoveryAttributes(),
    private val playerStateManager: PlayerStateManager,
    eventConsumer: EventConsumer,
) : ErrorRecovery {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Incremental count of retries.
     */
    var retryCount = 0

    /**
     * Last occurred error cause.
     */
    var lastError: Throwable = Exception()
        private set

    /**
     * Last or actual instance of [StreamInfo].
     */
    private var streamInfo: StreamInfo? = null

    /**
     * Info about the last successful recovery, logged when the report is emitted.
     */
    var recoveryReport: String = ""
        private set

    /**
     * Logs the successful recovery and hands the report from [buildRecoveryReport] to the [PlayerStateManager].
     */
    protected fun emitSuccessfulRecoveryReport() {
        // The report text is set and logged even when buildRecoveryReport returns null and nothing
        // is sent to playerStateManager.
        recoveryReport = "Successful recovery after $retryCount attempts"
        Logger.telemetry.d("emitSuccessfulRecoveryReport(): $recoveryReport")
        buildRecoveryReport()?.let {
            // The success is sent through showErrorDialog as a PlayerErrorEvent. Its errorDetail
            // uses the stack trace of the exception's cause when there is one.
            playerStateManager.showErrorDialog(
                playerErrorEvent = PlaybackStateEvent.PlayerErrorEvent(
                    errorType = it.errorType.type,
                    exception = it.exception,
                    errorDetail = (it.exception.cause ?: it.exception).stackTraceToString(),
                    shouldBeReported = it.shouldBeReported,
                    isHandled = it.isHandled,
                    streamInfo = streamInfo,
                    errorRetryInfo = ErrorRetryInfo(
                        attempts = retryCount,
                        retryType = ErrorRetryType.INTERNAL_RETRY
                    )
                )
            )
        }
    }

    /**
     * Build report for successful recovery.
     */
    abstract fun buildRecoveryReport(): SuccessfulErrorRecoveryReport?

    init {
        // The subscription is made in init, so compositeDisposable must stay declared above this
        // block or addTo would run against a null field. Each PlaybackStartedEvent restarts the
        // retry timeout.
        eventConsumer.playbackStateEventsObservable
            .filter { it is PlaybackStateEvent.PlaybackStartedEvent }
            .subscribe { scheduleRecoveryAttempt() }
            .addTo(compositeDisposable)
        // Registration runs during base-class construction, so the registry holds this instance
        // before any subclass properties are initialized.
        registerUseCase()
    }

    /**
     * Upon executing new content, the retry count is reset
     * and the given [StreamInfo] is stored.
     */
    override fun initWithNewStream(streamInfo: StreamInfo?) {
        retryCount = 0
        this.streamInfo = streamInfo
    }

    /**
     * Evaluate the given error if it can be recovered from.
     * The error stays handled and unreported until the limit of given retry attempts
     * is reached; after that it is reported as not handled.
     */
    override fun evaluateRecovery(cause: Throwable, errorState: PlaybackStateEvent.PlayerErrorEvent): RecoveryResult {
        lastError = cause
        // Errors stay handled and unreported while retryCount is below retryAttempts. Only
        // reprepareOnError advances the count in that range.
        return if (retryCount < errorRecoveryAttributes.retryAttempts) {
            RecoveryResult(shouldBeReported = false)
        } else {
            Logger.telemetry.d("evaluateRecovery() - Max retry limit reached.")
            // Pushing the count past the limit makes canRetry false, so no success report follows.
            // With retryAttempts 3, the count goes from 3 to 4.
            retryCount++
            RecoveryResult(isHandled = false, shouldBeReported = true)
        }
    }

    override fun reprepareOnError() {
        Logger.telemetry.d("Recoverable playback error happened, re-preparing the player to recover...")
        exoPlayerWrapper.prepare()
        // The count is raised only after the re-prepare call, so it counts attempts already
        // started.
        retryCount++
    }

    /**
     * True if at least one retry was made and the retry limit was not exceeded.
     */
    private fun canRetry(): Boolean =
        retryCount - 1 in 0 until errorRecoveryAttributes.retryAttempts

    /**
     * After [ErrorRecoveryAttributes.retryTimeout], emits the successful recovery report
     * if a retry took place and resets the state for the current stream.
     */
    private fun scheduleRecoveryAttempt() {
        // This drops every pending callback and message on this handler, so repeated start events
        // leave a single timeout rather than stacking them.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (canRetry()) {
                emitSuccessfulRecoveryReport()
            }
            // The stored streamInfo is passed back in, so only the count is reset. A later report
            // on the same stream still carries its streamInfo.
            initWithNewStream(streamInfo)
        }, errorRecoveryAttributes.retryTimeout)
    }

    /**
     * On release, stop recovery by clearing the dedicated [Handler], dispose subscribers.
     */
    override fun release() {
        compositeDisposable.dispose()
        handler.removeCallbacksAndMessages(null)
    }

    private fun registerUseCase() {
        errorRecoveryUseCaseRegistrar.register(this)
    }
}
