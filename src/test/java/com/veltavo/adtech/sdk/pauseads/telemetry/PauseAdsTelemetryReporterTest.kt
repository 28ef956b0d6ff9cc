/*
 * Checks how PauseAdsTelemetryReporter maps pause-ad beacon outcomes and request failures to
 * events. onBeaconEvent sends a NonLinearAdBeaconEvent. onBeaconResponse sends an error event for
 * 404 but nothing for 204. onBeaconError wraps its throwable in a NetworkError result. Each event
 * takes its positions from the PlayerState.Paused and its manifest type from the PauseStream.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.common.MonotonicMillis
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.domain.interactor.PauseStream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.sdk.pauseads.telemetry.events.DynamicPauseAdRequestErrorEvent
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.VastAdBeacon.BeaconType
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconErrorEvent
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import org.junit.Assert.assertEquals
import org.junit.Test

class PauseAdsTelemetryReporterTest {
    private val events = mutableListOf<TelemetryEvent>()
    /**
     * log = {} drops the reporter's own log lines.
     */
    private val reporter = PauseAdsTelemetryReporter(DefaultTelemetry(listOf(object : TelemetrySink {
        override fun send(event: TelemetryEvent) { events.add(event) }
    })), log = {})
    /**
     * Two impression URLs and one completion URL; typeCount is expected to match those counts, 2
     * and 1.
     */
    private val ad = PauseAd("ad-1", "creative-1", "https://img/1.png", PauseAd.Events(listOf("https://i/1", "https://i/2"), listOf("https://c/1")))
    /**
     * A Channel HLS stream, expected as DYNAMIC.
     */
    private val stream = PauseStream(
        true, ad, PauseStream.StreamContext("", "playback-1", null, "video-1", null, "CONNECTED_TV", null, null, false), "playback-1",
        ContentMetadata("video-1"), "video-1", StreamInfo("https://s/1.m3u8", StreamMode.Channel, MediaRepresentationType.HLS), null, null,
    )
    /**
     * Timestamps 90,000 and 60,000 are expected as endTime and startTime, so the second is the
     * start.
     */
    private val paused = PlayerState.Paused(Timestamp(90_000), Timestamp(60_000), MonotonicMillis(0))

    @Test
    fun `a sent beacon is an event, a refused or failed one an error with its result, an accepted one nothing`() {
        val impression = PauseBeacon.Impression(PauseBeacon.Beacon("https://i/2"))
        // The first argument is carried as beaconIndex.
        reporter.onBeaconEvent(1, impression, ad, paused, stream)
        // A 204 is accepted and adds no event.
        reporter.onBeaconResponse(1, impression, ad, 204, stream, paused)
        // A 404 for the completion beacon becomes ClientError(404), labelled with its URL.
        reporter.onBeaconResponse(0, PauseBeacon.Completion(PauseBeacon.Beacon("https://c/1")), ad, 404, stream, paused)
        reporter.onBeaconError(1, impression, ad, IllegalStateException("offline"), stream, paused)

        // Three events from four calls, since the 204 sent none.
        assertEquals(listOf(NonLinearAdBeaconEvent::class, NonLinearAdBeaconErrorEvent::class, NonLinearAdBeaconErrorEvent::class), events.map { it::class })
        val sent = (events[0] as NonLinearAdBeaconEvent).payload
        assertEquals(listOf<Any>(BeaconType.IMPRESSION, 2, "https://i/2", 1), listOf(sent.vastTrackingEvent, sent.typeCount, sent.url, sent.beaconIndex))
        assertEquals(listOf(PlaybackContentType.DYNAMIC, 60_000L, 90_000L), listOf(sent.streamingManifestType, sent.startTime, sent.endTime))
        val refused = (events[1] as NonLinearAdBeaconErrorEvent).payload
        assertEquals(listOf<Any>(ResultType.ClientError(404), BeaconType.COMPLETE, 1, "https://c/1"), listOf(refused.result, refused.vastTrackingEvent, refused.typeCount, refused.label))
        // The thrown exception is kept whole inside NetworkError, so its message survives.
        assertEquals("offline", ((events[2] as NonLinearAdBeaconErrorEvent).payload.result as ResultType.NetworkError).throwable.message)
    }

    @Test
    fun `a failed pause ad request is reported with the stream's manifest type at the pause`() {
        // The message and the paused positions are carried into the request error event.
        reporter.onRequestError("no ad", paused, stream)
        val error = events.single() as DynamicPauseAdRequestErrorEvent
        assertEquals("no ad", error.message)
        assertEquals(listOf(PlaybackContentType.DYNAMIC, 60_000L, 90_000L), listOf(error.payload.streamingManifestType, error.payload.startTime, error.payload.endTime))
    }
}
