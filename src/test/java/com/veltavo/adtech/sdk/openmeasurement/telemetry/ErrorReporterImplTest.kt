/*
 * Checks that ErrorReporterImpl turns each of its two report calls into one telemetry event: SDK
 * initialization, then ad verification. Each carries its message, the Playable's contentId, the
 * playback id and the two positions passed in. Events come back in call order through a recording
 * sink.
 */
package com.veltavo.adtech.sdk.openmeasurement.telemetry

import com.veltavo.adtech.sdk.openmeasurement.telemetry.OpenMeasurementTelemetryEvent.OpenMeasurementAttributes
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorReporterImplTest {
    @Test
    fun `a script failure and a verification failure each go out as their event, with the playback and both positions in place`() {
        val events = ArrayList<TelemetryEvent>()
        val reporter = ErrorReporterImpl(DefaultTelemetry(listOf(object : TelemetrySink {
            override fun send(event: TelemetryEvent) {
                events.add(event)
            }
        })))
        // A Channel stream; its manifest type is expected as DYNAMIC.
        val live = Playable(listOf(StreamInfo("https://cdn/live.mpd", StreamMode.Channel, MediaRepresentationType.OTHER)), contentId = "show-3")

        // 12,000 and 40,000 are expected back as startTime and endTime, in that order.
        reporter.reportSdkInitializationError("no script", live, 12_000, 40_000, "playback-5")
        reporter.reportAdVerificationError("bad URL", live, 13_000, 41_000, "playback-5")

        assertEquals(
            listOf("com.ralranex.adtech.openMeasurement.sdkInitializationError", "com.ralranex.adtech.openMeasurement.adVerification"),
            events.map { it.name },
        )
        val attributes = events.map { it.payload as OpenMeasurementAttributes }
        assertEquals(listOf("no script", "bad URL"), listOf((events[0] as SdkInitializationErrorEvent).message, (events[1] as AdVerificationErrorEvent).message))
        // The app state is expected to be BACKGROUND in this run.
        assertEquals(
            listOf("show-3", "playback-5", PlaybackContentType.DYNAMIC, AppState.BACKGROUND, 12_000L, 40_000L),
            attributes[0].run { listOf(contentId, playbackId, streamingManifestType, appState, startTime, endTime) },
        )
        // The second event keeps its own positions rather than the first's.
        assertEquals(listOf(13_000L, 41_000L), attributes[1].run { listOf(startTime, endTime) })
    }
}
