/*
 * Watches a player's pause-state stream and, for each ready and enabled state, shows a pause ad
 * and reports its beacons and telemetry. observePauseAds takes one of two paths: a dynamic path,
 * where the injected show function hands back the ad and pause state through a callback, or a
 * stream path, which shows the stream's own ad and waits for the resulting pause state. Both paths
 * end in processPauseAd, which sends impression beacons, suspends until the ad is hidden, then
 * sends completion beacons. Beacons and dynamic-path processing run in the class's own scope, so
 * they outlive the collectLatest block that started them.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Each suspend-function parameter defaults to a helper built from the earlier constructor
 * arguments, so a caller can pass plain dependencies or replace any single step with its own
 * function.
 */
class PauseAdsInteractor(
    private val pauseAdIdleDelay: Delay,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: ImageRepository,
    private val dynamicPauseAdsRepository: PauseAdFetcher?,
    private val debounceDelay: Long,
    private val mode: PauseAdsMode,
    private val beaconEmitter: BeaconEmitter,
    private val eventStreamsAdapter: BeaconListener,
    private val telemetryLogger: PauseAdTelemetry?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val showDynamicPauseAdAfterPlayerPausedAndIdle: suspend (
        contentPosition: PauseStream,
        playerEvents: PlayerEventsSource,
        then: (PauseAd?, PlayerState.Paused?) -> Unit
    ) -> Unit = ShowDynamicPauseAdAfterPlayerPausedAndIdle(
        pauseAdIdleDelay = pauseAdIdleDelay,
        debounceDelay = debounceDelay,
        playerUIAdapter = playerUIAdapter,
        imageRepository = imageRepository,
        telemetryLogger = telemetryLogger,
        dynamicPauseAdsRepository = dynamicPauseAdsRepository
    ),
    private val showPauseAdAfterPlayerPausedAndIdle: suspend (
        playerEvents: PlayerEventsSource,
        pauseAd: PauseAd
    ) -> PlayerState.Paused = ShowPauseAdAfterPlayerPausedAndIdle(
        pauseAdIdleDelay = pauseAdIdleDelay,
        playerUIAdapter = playerUIAdapter,
        imageRepository = imageRepository,
        telemetryLogger = telemetryLogger,
    ),
    private val hidePauseAdAfterUserInteraction: suspend (
        playerEvents: PlayerEventsSource,
    ) -> Unit = PauseAdVisibilityCoordinator(
        playerUIAdapter = playerUIAdapter
    ),
    private val dispatchPauseAdBeacon: suspend (
        beacon: PauseBeacon,
        beaconResponseIndex: Int,
        pauseAd: PauseAd,
        contentPosition: PauseStream,
        pauseState: PlayerState.Paused
    ) -> Unit = BeaconDispatcher(beaconEmitter, eventStreamsAdapter, telemetryLogger)
) {
    // SupervisorJob keeps one failed beacon or processing coroutine from cancelling its siblings,
    // and the handler logs whatever those launches throw. Work launched here is not tied to the
    // coroutine that calls observePauseAds.
    private val scope = CoroutineScope(
        SupervisorJob() + ioDispatcher + CoroutineExceptionHandler { _, throwable ->
            Timber.tag("PauseAdsInteractor").e(throwable, "Pause ad processing failed.")
        }
    )

    // Suspends until the progress flow completes or the calling coroutine is cancelled.
    suspend fun observePauseAds(playerEvents: PlayerEventsSource) {
        // collectLatest cancels the block for the previous state whenever a new state arrives, so
        // an ad still waiting to be shown is abandoned on the next emission.
        playerEvents
            .progressFlow()
            .collectLatest { pauseState ->
                if (pauseState is PauseAdState.Ready && pauseState.contentPosition.isEnabled) {
                    val contentPosition: PauseStream = pauseState.contentPosition
                    // These are vars so the dynamic callback can fill them and the catch block
                    // below can report whichever ad was delivered before a failure.
                    var pauseAd: PauseAd? = null
                    var resolvedPauseState: PlayerState.Paused? = null
                    // Picks the dynamic path over the stream's own pause ad; for one state, only
                    // one of the two paths runs.
                    val dynamicMode = isActiveMode(mode)

                    if (dynamicMode) {
                        try {
                            showDynamicPauseAdAfterPlayerPausedAndIdle(
                                contentPosition,
                                playerEvents
                            ) { dynamicPauseAd, dynamicPauseState ->
                                pauseAd = dynamicPauseAd
                                resolvedPauseState = dynamicPauseState
                                Timber.tag("PauseAdsInteractor")
                                    .d("Pause ad is $pauseAd")
                                // No ad, or an ad without a creative, is not processed; only a
                                // non-null ad lacking a creative is reported as an asset-load
                                // error.
                                if (dynamicPauseAd != null && dynamicPauseAd.creative != null) {
                                    // The launched coroutine reads the latest ad and state when it runs
                                    scope.launch {
                                        // Launching in scope rather than calling directly keeps
                                        // beacon and hide handling alive after collectLatest moves
                                        // on to a newer state.
                                        processPauseAd(
                                            pauseAd = pauseAd,
                                            pauseState = resolvedPauseState,
                                            contentPosition = contentPosition,
                                            playerEvents = playerEvents
                                        )
                                    }
                                } else {
                                    dynamicPauseAd?.let {
                                        Timber.tag("PauseAdsInteractor").d("Dynamic Pause ad had no creative.")
                                        telemetryLogger?.onAssetLoadError(
                                            pauseAd = it,
                                            pausedAt = dynamicPauseState,
                                            stream = contentPosition,
                                            exception = Exception("Dynamic Pause ad had no creative.")
                                        )
                                    }
                                    Timber.tag("PauseAdsInteractor")
                                        .d("Will not show pause ad stream. Stream has no Dynamic Pause Ad.")
                                }
                            }
                        } catch (e: CancellationException) {
                        } catch (throwable: Exception) {
                            // pauseAd is still null if the failure came before the callback ran,
                            // and then nothing is reported.
                            pauseAd?.let {
                                telemetryLogger?.onAssetLoadError(
                                    pauseAd = it,
                                    pausedAt = resolvedPauseState,
                                    stream = contentPosition,
                                    exception = throwable
                                )
                            }
                        }
                        // The dynamic path never falls through to the stream's own ad, even when
                        // it yielded nothing.
                        return@collectLatest
                    }

                    val streamPauseAd: PauseAd? = contentPosition.pauseAd
                    // Covers both a missing ad and an ad without a creative. Telemetry is sent
                    // only for the latter, with pausedAt null because this path has not resolved a
                    // pause state yet.
                    if (streamPauseAd?.creative == null) {
                        streamPauseAd?.let {
                            Timber.tag("PauseAdsInteractor").d("Pause ad had no creative.")
                            telemetryLogger?.onAssetLoadError(
                                pauseAd = it,
                                pausedAt = resolvedPauseState,
                                stream = contentPosition,
                                exception = Exception("Pause ad had no creative.")
                            )
                        }

                        Timber.tag("PauseAdsInteractor")
                            .d("Will not show pause ad stream. Stream has no Pause Ad.")

                        return@collectLatest
                    }

                    pauseAd = streamPauseAd
                    // The show helper returns the pause state it waited for, and that state is
                    // what the beacons receive.
                    val showPauseAdResult:
                            PlayerState.Paused = try {
                        showPauseAdAfterPlayerPausedAndIdle(
                            playerEvents,
                            streamPauseAd
                        )
                    } catch (e: CancellationException) {
                        // Cancellation means a newer state arrived or collection stopped, so the
                        // ad is dropped without telemetry.
                        return@collectLatest
                    } catch (throwable: Exception) {
                        // pausedAt is null here too, since the show step failed before returning a
                        // state.
                        telemetryLogger?.onAssetLoadError(
                            pauseAd = streamPauseAd,
                            pausedAt = resolvedPauseState,
                            stream = contentPosition,
                            exception = throwable
                        )
                        return@collectLatest
                    }
                    resolvedPauseState = showPauseAdResult
                    // Called inline, unlike the dynamic path. A new state therefore cancels it
                    // while it waits for the hide, which skips the completion beacons; impression
                    // beacons already launched still run.
                    processPauseAd(
                        pauseAd = streamPauseAd,
                        pauseState = showPauseAdResult,
                        contentPosition = contentPosition,
                        playerEvents = playerEvents
                    )
                } else {
                    (pauseState as? PauseAdState.Ready)?.let {
                        Timber.tag("PauseAdsInteractor").d("Pause ads are disabled for this stream.")
                    }

                    // For a non-ready or disabled state, waits on the UI adapter; a newer emission
                    // still cancels this wait.
                    playerUIAdapter.awaitPauseAdReady()
                }
            }
    }

    // Fires the first beacon set, waits for the user to dismiss the ad, then fires the second set
    private suspend fun processPauseAd(
        pauseAd: PauseAd?,
        pauseState: PlayerState.Paused?,
        contentPosition: PauseStream,
        playerEvents: PlayerEventsSource
    ) {
        // Both values must be present; the dynamic path may pass nulls captured from its callback.
        if (pauseAd == null || pauseState == null) return

        telemetryLogger?.onShown(pauseAd)

        // Each beacon gets its own coroutine plus its list position, and the loop does not wait
        // for them, so sending overlaps with waiting for the hide. For example, three impression
        // beacons go out with indexes 0, 1 and 2.
        pauseAd.impressionBeacons().forEachIndexed { index, beacon ->
            scope.launch {
                dispatchPauseAdBeacon(
                    beacon,
                    index,
                    pauseAd,
                    contentPosition,
                    pauseState
                )
            }
        }

        // Suspends until a user interaction hides the ad; the completion steps below run only
        // after it returns.
        hidePauseAdAfterUserInteraction(playerEvents)

        telemetryLogger?.onPauseAdHidden(pauseAd)

        // Indexes restart at 0 for this list, so two completion beacons use 0 and 1 whatever the
        // impression count was.
        pauseAd.completionBeacons().forEachIndexed { index, beacon ->
            scope.launch {
                dispatchPauseAdBeacon(
                    beacon,
                    index,
                    pauseAd,
                    contentPosition,
                    pauseState
                )
            }
        }
    }
}
