package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.TimeInterval
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take

internal class PauseAdVisibilityCoordinator(
    private val playerUIAdapter: PauseAdUiAdapter,
    private val hidePauseAdRetryDelay: TimeInterval = TimeInterval(1000L),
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
}
