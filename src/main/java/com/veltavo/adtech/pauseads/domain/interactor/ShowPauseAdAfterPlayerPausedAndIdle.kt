package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest

/**
 * Shows the stream's own pause ad once the player is paused over content and idle, and gives the
 * paused state it showed in. Playing on, or leaving the content, before the ad shows starts the
 * wait again at the next pause.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ShowPauseAdAfterPlayerPausedAndIdle(
    private val pauseAdIdleDelay: Delay,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: ImageRepository,
    private val telemetryLogger: PauseAdTelemetry?,
    private val slowLoadingThreshold: Delay = Delay(500L),
    private val showPauseAdRetryDelay: Delay = Delay(1000L),
) : suspend (PlayerEventsSource, PauseAd) -> PlayerState.Paused {

    override suspend fun invoke(playerEvents: PlayerEventsSource, pauseAd: PauseAd): PlayerState.Paused =
        playerEvents.playerStates()
            .combine(playerEvents.visibilityFlow(), ShowDynamicPauseAdAfterPlayerPausedAndIdle.PausedStateFilter::filter)
            .distinctUntilChanged()
            .mapLatest { paused ->
                paused?.also {
                    PauseAdVisibilityCoordinator.coordinate(
                        scrubEvents = playerEvents.scrubEvents(),
                        pauseAd = pauseAd,
                        pauseAdIdleDelay = pauseAdIdleDelay,
                        imageRepository = imageRepository,
                        slowLoadingThreshold = slowLoadingThreshold,
                        telemetry = telemetryLogger,
                        playerUIAdapter = playerUIAdapter,
                        coroutineContext = {},
                        retryDelay = showPauseAdRetryDelay,
                    )
                }
            }
            .filterNotNull()
            .first()
}
