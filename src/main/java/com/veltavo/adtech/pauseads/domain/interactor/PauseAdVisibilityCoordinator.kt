package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.common.LoadTime
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take

internal class PauseAdVisibilityCoordinator(
    private val playerUIAdapter: PauseAdUiAdapter,
    private val hidePauseAdRetryDelay: Delay = Delay(1000L),
) : suspend (PlayerEventsSource) -> Unit {

    /**
     * Only the first leaving of the paused state, or the first scrub, triggers hiding. The
     * function then returns.
     */
    override suspend fun invoke(playerEvents: PlayerEventsSource) {
        // Wait until playback leaves the paused state or a scrub interaction arrives.
        merge(
            playerEvents.playerStates().map { state -> state !is PlayerState.Paused },
            playerEvents.scrubEvents().map { true },
        )
            .filter { isReady -> isReady }
            .take(1)
            .collect()

        // Retries every hidePauseAdRetryDelay (1000 ms by default) with no limit, so this suspends
        // until the UI is ready or the coroutine is cancelled.
        var ready = playerUIAdapter.awaitPauseAdReady()
        while (!ready) {
            delay(hidePauseAdRetryDelay.toMillis())
            ready = playerUIAdapter.awaitPauseAdReady()
        }
        playerUIAdapter.hidePauseAd()
    }

    companion object {
        /**
         * Shows [pauseAd] once the player has been idle for [pauseAdIdleDelay]: each user
         * interaction starts the wait again. It then loads the ad's image, telling telemetry when
         * that takes longer than [slowLoadingThreshold], and asks the UI to show it every
         * [retryDelay] until the UI takes it. A failed load throws. [coroutineContext] is given this
         * call's context first, so that its caller can cancel it.
         */
        @OptIn(ExperimentalCoroutinesApi::class)
        suspend fun coordinate(
            scrubEvents: SharedFlow<InteractionEvent>,
            pauseAd: PauseAd,
            pauseAdIdleDelay: Delay,
            imageRepository: ImageRepository,
            slowLoadingThreshold: Delay,
            telemetry: PauseAdTelemetry?,
            playerUIAdapter: PauseAdUiAdapter,
            coroutineContext: (CoroutineContext) -> Unit,
            retryDelay: Delay,
        ) {
            coroutineContext(currentCoroutineContext())
            scrubEvents.onSubscription { emit(InteractionEvent.KeyPress) }
                .mapLatest { delay(pauseAdIdleDelay.toMillis()) }
                .first()
            val loadStart = System.nanoTime()
            val image = imageRepository.fetchImage(checkNotNull(pauseAd.creative) { "Pause ad had no creative." })
            val loadMillis = (System.nanoTime() - loadStart) / 1_000_000
            if (loadMillis > slowLoadingThreshold.toMillis()) telemetry?.onLoadedSlowly(pauseAd, LoadTime(loadMillis / 1000.0))
            while (!playerUIAdapter.showPauseAd(image)) {
                delay(retryDelay.toMillis())
            }
        }
    }
}
