/*
 * Feeds NielsenDcrApiErrorReporter two refused pings and checks the events it sends. Metadata with
 * an ad gives an AdApiErrorEvent, and metadata without one gives a ContentApiErrorEvent. The
 * status code picks the result: 404 a ClientError, 503 a ServerError. The ping URL becomes the
 * label.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.nielsen.dcr.telemetry.AdMetaData
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.AdApiErrorEvent
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.ContentApiErrorEvent
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import org.junit.Assert.assertEquals
import org.junit.Test

class NielsenDcrApiErrorReporterTest {
    private val events = mutableListOf<TelemetryEvent>()
    private val reporter = NielsenDcrApiErrorReporter(DefaultTelemetry(listOf(object : TelemetrySink {
        override fun send(event: TelemetryEvent) { events.add(event) }
    })))

    /**
     * A live stream with positions 125,000 and 5,000; the expected payload reads the second as
     * startTime and the first as endTime.
     */
    private fun metadata(ad: Ad?) = AdMetaData(
        "video-1", "playback-1", StreamType.LIVE,
        AdMetaData.PlayheadPosition(Duration(125_000)), AdMetaData.PlayheadPosition(Duration(5_000)), ad,
    )

    @Test
    fun `a refused ping is an ad error while an ad plays and a content error otherwise, with the request and its status`() {
        val ad = Ad(null, "source", "FreeWheel", emptyList(), null, "ad-1", emptyList())
        // The message and label are built from the code and URL; the third argument is null in
        // both calls.
        reporter.onApiError(404, "https://ping/1", null, metadata(ad))
        reporter.onApiError(503, "https://ping/2", null, metadata(null))

        val adError = events[0] as AdApiErrorEvent
        assertEquals("API Error with responseCode:404 url:https://ping/1", adError.message)
        val adPayload = adError.payload as AdApiErrorEvent.AdApiErrorEventAttributes
        assertEquals(ad, adPayload.ad)
        assertEquals(listOf("video-1", "playback-1"), listOf(adPayload.contentId, adPayload.playbackId))
        // A LIVE stream type is reported as DYNAMIC.
        assertEquals(PlaybackContentType.DYNAMIC, adPayload.streamingManifestType)
        assertEquals(listOf(5_000L, 125_000L), listOf(adPayload.startTime, adPayload.endTime))
        assertEquals(ResultType.ClientError(404), adPayload.result)
        assertEquals("https://ping/1", adPayload.label)

        val contentError = events[1] as ContentApiErrorEvent
        assertEquals(ResultType.ServerError(503), contentError.payload.result)
        assertEquals("https://ping/2", contentError.payload.label)
    }
}
