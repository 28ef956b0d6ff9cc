/*
 * Drives the pause-ads interactor through a pause of a stream, using fake player events, UI, image
 * loading and beacon sending that record every call in order. Each test launches observePauseAds,
 * feeds it a ready stream and a paused state through replaying flows, and waits until a call or
 * telemetry event appears. It then checks the exact sequence of loads, shows, hides and beacons.
 * One test covers a stream with pause ads off and an image that fails to load, the other a full
 * show and hide.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import android.graphics.Bitmap
import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.common.MonotonicMillis
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.sdk.pauseads.telemetry.PauseAdsTelemetryReporter
import com.veltavo.adtech.sdk.pauseads.telemetry.events.PauseAdAssetLoadErrorEvent
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The pause ads' rules, over a stream whose pause ad's image loads, or not when [image] is null. */
@RunWith(RobolectricTestRunner::class)
class PauseAdsInteractorTest {
    /**
     * Synchronized because the fakes append from the interactor's coroutine while the test thread
     * polls the list, and the second test asserts the exact order of entries.
     */
    private val calls = java.util.Collections.synchronizedList(mutableListOf<String>())
    /**
     * Left null, fetchImage throws IOException("offline"), which takes the failed-load path; the
     * second test sets a bitmap so the load succeeds.
     */
    private var image: Bitmap? = null
    private val telemetry = mutableListOf<TelemetryEvent>()
    private val ad = PauseAd("pause-1", "creative-1", "https://img/pause.png", PauseAd.Events(listOf("https://i/1"), listOf("https://c/1")))
    /**
     * replay = 1 matters because the emits in pauseOver run before the launched interactor starts
     * collecting; emit does not suspend with a replay slot and no subscriber, so the value is kept
     * and replayed on subscription instead of being lost.
     */
    private val states = MutableSharedFlow<PlayerState>(replay = 1)
    private val streams = MutableSharedFlow<PauseAdState>(replay = 1)
    /**
     * Visibility is always true and no scrub event is ever emitted, so only player states and the
     * stream state drive the interactor.
     */
    private val events = object : PlayerEventsSource {
        override fun playerStates() = states
        override fun visibilityFlow() = MutableStateFlow(true)
        override fun progressFlow() = streams
        override fun scrubEvents() = MutableSharedFlow<InteractionEvent>()
    }
    /**
     * The short idle delay and debounce keep each wait near 10 ms. Telemetry goes through the real
     * reporter into a sink that fills the telemetry list.
     */
    private val interactor = PauseAdsInteractor(
        pauseAdIdleDelay = Delay(10),
        playerUIAdapter = object : PauseAdUiAdapter {
            // Reports the ad as shown and records "show", which the second test expects right
            // after the image load.
            override suspend fun showPauseAd(pauseAdImage: Bitmap) = true.also { calls += "show" }
            override suspend fun awaitPauseAdReady() = true
            override suspend fun resetPauseAd() = Unit
            override suspend fun hidePauseAd() { calls += "hide" }
        },
        imageRepository = object : ImageRepository {
            override suspend fun fetchImage(url: String): Bitmap {
                calls += "load $url"
                return image ?: throw IOException("offline")
            }
        },
        dynamicPauseAdsRepository = null,
        debounceDelay = 10,
        mode = PauseAdsMode.None,
        beaconEmitter = object : BeaconEmitter {
            // Every beacon succeeds with status 200 and records its URL, so impressions and
            // completions appear in calls as "beacon <url>".
            override suspend fun emit(beacon: PauseBeacon) = BeaconEmitter.Result.Sent(200).also { calls += "beacon ${beacon.beacon.url}" }
        },
        eventStreamsAdapter = object : BeaconListener {
            // The beacon listener ignores both calls, so only the emitter's records show which
            // beacons went out.
            override fun startBeacon(beacon: PauseBeacon, beaconIndex: Int, pauseAd: PauseAd, stream: PauseStream, pausedAt: PlayerState.Paused) = Unit
            override fun completeBeacon(beacon: PauseBeacon, beaconIndex: Int, pauseAd: PauseAd, stream: PauseStream, pausedAt: PlayerState.Paused) = Unit
        },
        telemetryLogger = PauseAdsTelemetryReporter(DefaultTelemetry(listOf(object : TelemetrySink {
            override fun send(event: TelemetryEvent) { telemetry += event }
        })), log = {}),
    )

    @After
    fun tearDown() = stopKoin()

    /**
     * The stream always carries the same ad; only isEnabled differs between the two tests.
     */
    private fun stream(isEnabled: Boolean) = PauseStream(
        isEnabled, ad, PauseStream.StreamContext("", "playback-1", null, "video-1", null, "CONNECTED_TV", null, null, false), "playback-1",
        ContentMetadata("video-1"), "video-1", StreamInfo("https://s/1.mp4", StreamMode.Vod, MediaRepresentationType.OTHER), null, null,
    )

    /** Runs the interactor over a pause of [stream], then [then]. */
    private fun pauseOver(stream: PauseStream, then: suspend () -> Unit) = runBlocking {
        // launch only queues the interactor inside runBlocking; it starts when then() first
        // suspends, by which time both flows hold their values.
        val job = launch { interactor.observePauseAds(events) }
        streams.emit(PauseAdState.Ready(stream))
        states.emit(PlayerState.Paused(Timestamp(2_500), Timestamp(1_500), MonotonicMillis(0)))
        then()
        // Without cancelling, runBlocking would wait forever for the collecting child coroutine.
        job.cancel()
    }

    /** Waits until [done] holds, or for a second. */
    private suspend fun until(done: () -> Boolean) = withTimeoutOrNull(1_000) { while (!done()) delay(10) }

    @Test
    fun `a stream without pause ads shows none, and an image that fails to load is reported with no ad shown and no beacon sent`() {
        // until { false } always waits the full second, giving a disabled stream time to act; the
        // empty calls list then shows that not even the image was fetched.
        pauseOver(stream(isEnabled = false)) { until { false } }
        assertEquals(emptyList<String>(), calls)

        // Waits for the load error's telemetry rather than a fixed time. The first pause left
        // calls empty, so the single load below belongs to this pause.
        pauseOver(stream(isEnabled = true)) { until { telemetry.isNotEmpty() } }
        assertEquals(listOf("load https://img/pause.png"), calls)
        // The IOException's message is carried into the asset-load error event, and it is the only
        // telemetry event sent.
        assertEquals("offline", (telemetry.single() as PauseAdAssetLoadErrorEvent).message)
    }

    @Test
    fun `a shown pause ad sends its impressions, and playing on hides it and sends its completions`() {
        // A 1×1 bitmap is enough for fetchImage to return instead of throwing.
        image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        pauseOver(stream(isEnabled = true)) {
            until { "beacon https://i/1" in calls }
            // Switching to Playing only after the impression beacon went out makes the hide and
            // the completion follow the show in the recorded order.
            states.emit(PlayerState.Playing)
            until { "beacon https://c/1" in calls }
        }
        // The full order: load, show, impression, hide, completion. Nothing is shown before the
        // image loads, and no completion is sent before the hide.
        assertEquals(listOf("load https://img/pause.png", "show", "beacon https://i/1", "hide", "beacon https://c/1"), calls)
    }
}
