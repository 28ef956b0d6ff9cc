/*
 * Waits until the player is paused while visible, then fetches a pause ad, hands it to
 * PauseAdVisibilityCoordinator and reports each outcome through a callback. Player state and
 * visibility are merged into a nullable paused value. Each null cancels the stored coroutine
 * context. The values are then debounced and fed to mapLatest, so a newer state cancels work still
 * running for an older one. CoroutineContextUpdater writes the coroutineContext field, and
 * PausedStateCollector reads and cancels it.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.isActive
import timber.log.Timber

@OptIn(ExperimentalCoroutinesApi::class)
class ShowDynamicPauseAdAfterPlayerPausedAndIdle(
    val pauseAdIdleDelay: Delay,
    private val debounceDelay: Long,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: ImageRepository,
    private val telemetryLogger: PauseAdTelemetry?,
    val showPauseAdRetryDelay: Delay = Delay(1000L),
    val slowLoadingThreshold: Delay = Delay(500L),
    dynamicPauseAdsRepository: PauseAdFetcher?,
    private var coroutineContext: CoroutineContext? = null
) : suspend (PauseStream, PlayerEventsSource, (PauseAd?, PlayerState.Paused?) -> Unit) -> Unit {

    private val pauseAdsRepository: PauseAdFetcher? = dynamicPauseAdsRepository

    /**
     * Runs until the player flows end or the caller is cancelled. onPauseAdResult fires only for
     * non-null paused states.
     */
    override suspend fun invoke(
        pauseStream: PauseStream,
        playerEventsSource: PlayerEventsSource,
        onPauseAdResult: (PauseAd?, PlayerState.Paused?) -> Unit
    ) {
        // distinctUntilChanged drops repeated nulls, so a visibility flip during playback yields
        // one null, not two.
        val pausedFlow = playerEventsSource.playerStates()
            .combine(playerEventsSource.visibilityFlow()) { playerState, isVisible ->
                PausedStateFilter.filter(playerState, isVisible)
            }
            .distinctUntilChanged()
        // The wrapper sits before debounce, so a resume cancels at once. With debounceDelay 300, a
        // pause undone after 100 ms never reaches mapLatest.
        PausedStateFlow(pausedFlow, this)
            .debounce(debounceDelay)
            .mapLatest { pausedState ->
                if (pausedState == null) return@mapLatest null
                // A null repository gives a null ad, which takes the request-error branch.
                val pauseAd = pauseAdsRepository
                    ?.fetchPauseAd(pausedState.contentPosition, pauseStream.request())
                if (pauseAd != null) {
                    Timber.tag("PauseAdsInteractor").d("Detected player is paused. PauseAd will be shown after a delay.")
                    // The updater hands the coordinator a way to store a context, which a later
                    // null state cancels.
                    PauseAdVisibilityCoordinator.coordinate(
                        scrubEvents = playerEventsSource.scrubEvents(),
                        pauseAd = pauseAd,
                        pauseAdIdleDelay = pauseAdIdleDelay,
                        imageRepository = imageRepository,
                        slowLoadingThreshold = slowLoadingThreshold,
                        telemetry = telemetryLogger,
                        playerUIAdapter = playerUIAdapter,
                        coroutineContext = CoroutineContextUpdater(this@ShowDynamicPauseAdAfterPlayerPausedAndIdle),
                        retryDelay = showPauseAdRetryDelay
                    )
                    // Skipped if coordinate is cancelled, because cancellation throws past this
                    // line.
                    playerUIAdapter.resetPauseAd()
                } else {
                    telemetryLogger?.onRequestError("Pause Ads request failure", pausedState, pauseStream)
                }
                // Receives the fetched ad or null, but never a null paused state, which returned
                // earlier.
                onPauseAdResult.invoke(pauseAd, pausedState)
                // Returning the state lets filterNotNull discard null results. collect only drives
                // the chain.
                pausedState
            }
            .filterNotNull()
            .collect()
    }

    /**
     * Passes every value through unchanged, adding cancellation on null.
     */
    private class PausedStateFlow(
        private val flow: Flow<PlayerState.Paused?>,
        private val interactor: ShowDynamicPauseAdAfterPlayerPausedAndIdle
    ) : Flow<PlayerState.Paused?> {
        override suspend fun collect(collector: FlowCollector<PlayerState.Paused?>) {
            flow.collect(PausedStateCollector(collector, interactor))
        }

        private class PausedStateCollector(
            private val collector: FlowCollector<PlayerState.Paused?>,
            private val interactor: ShowDynamicPauseAdAfterPlayerPausedAndIdle
        ) : FlowCollector<PlayerState.Paused?> {

            override suspend fun emit(value: PlayerState.Paused?) {
                if (value == null) {
                    // cancel a pause ad request that is still running
                    if (interactor.coroutineContext?.isActive == true) {
                        // After cancelling, the context stays stored but inactive, so later nulls
                        // skip this call.
                        interactor.coroutineContext?.cancel(CancellationException("Canceling old pause ad request if active"))
                    }
                    Timber.tag("PauseAdsInteractor").d("Detected player is not paused during content.")
                }
                collector.emit(value)
            }
        }
    }

    internal object PausedStateFilter {
        /**
         * Only emits the paused state while [isVisible] is true.
         *
         * @param playerState The [PlayerState] of the player
         * @param isVisible The latest value of the visibility flow
         * @return [PlayerState.Paused] or null
         */
        fun filter(
            playerState: PlayerState,
            isVisible: Boolean
        ): PlayerState.Paused? =
            if (playerState is PlayerState.Paused && isVisible) {
                playerState
            } else {
                null
            }
    }

    /**
     * Each call overwrites coroutineContext, so only the most recently stored context can be
     * cancelled.
     */
    private class CoroutineContextUpdater(
        private val interactor: ShowDynamicPauseAdAfterPlayerPausedAndIdle
    ) : (CoroutineContext) -> Unit {
        override fun invoke(context: CoroutineContext) {
            interactor.coroutineContext = context
        }
    }
}
