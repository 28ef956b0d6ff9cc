/*
 * Drives one emitter through every ad and break hook and checks the telemetry it sends.
 * TelemetryAdTrackerFactory gets a DefaultTelemetry with two sinks, a recording list and
 * MinimalVerbosityEventSink. createAdTracker then binds the playback stream, and createEmitter
 * binds one linear ad range, so each event can carry the ad, its break and the stream. Each hook
 * should add exactly one event, in call order, while the minimal sink's log lines are caught by a
 * planted Timber tree.
 */
package com.veltavo.adtech.sdk.core.telemetry

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Milliseconds
import com.ralranex.adtech.common.Playhead
import com.veltavo.adtech.sdk.core.domain.AdRange
import com.veltavo.adtech.sdk.core.domain.PlaybackStream
import com.veltavo.adtech.sdk.core.domain.PlayerState
import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes.AdBreakStreamPosition
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes.LinearAdType
import com.veltavo.adtech.sdk.telemetry.MinimalVerbosityEventSink
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.events.AdBreakEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import timber.log.Timber

class TelemetryAdTrackerFactoryTest {
    /**
     * A plain list read right after the hook calls with no wait, so the assertions depend on the
     * sinks receiving events synchronously.
     */
    private val events = ArrayList<TelemetryEvent>()
    private val sink = object : TelemetrySink {
        override fun send(event: TelemetryEvent) {
            events.add(event)
        }
    }
    /**
     * The break starts at 600,000 ms and lasts 60,000 ms; by the expected attributes, 2 is its
     * adCount, 1 its typeIndex, break-2 its breakId and splice-7 its id.
     */
    private val breakRange = AdRange.AdBreakRange(
        Playhead(600_000), Duration(60_000), 2, "break-2", "splice-7",
        AdRange.AdBreakRange.AdBreakPlacement.MIDROLL, 1
    )
    private val ad = Ad(null, "sonic", "freewheel", emptyList(), null, "ad-42", listOf("https://ads/imp"))
    /**
     * The ad is index 1 in the break, from 630,000 ms for 30,000 ms; the later Playhead, 690,000
     * ms, is what the linear events are expected to report as startTime.
     */
    private val adRange = AdRange.LinearAdRange(
        ad, 1, Playhead(630_000), Duration(30_000), breakRange, Playhead(690_000),
        AdRange.LinearAdRange.LinearAdCategory.SPONSOR
    )
    /**
     * Its playbackId and contentId reach every event's playback attributes, and the expected
     * manifest type for it is DYNAMIC.
     */
    private val stream = PlaybackStream(
        "playback-1", "content-9", true, emptyFlow(),
        MutableStateFlow(PlayerState.Stopped), MutableStateFlow(Playhead(0))
    )

    /**
     * A fresh emitter per call, built factory, then tracker for the stream, then emitter for the
     * ad range.
     */
    private fun emitter() = TelemetryAdTrackerFactory(DefaultTelemetry(listOf(sink, MinimalVerbosityEventSink())))
        .createAdTracker(stream).createEmitter(adRange)

    @Test
    fun `each ad and break hook sends its own event, with the ad, its break, the stream and the playhead`() {
        val logged = ArrayList<String>()
        // Records every message logged, so the minimal sink's output for one event can be searched
        // afterwards.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged.add(message)
            }
        })
        try {
            emitter().apply {
                // Quartile playheads follow the 30 s ad: 630,000 plus 7,500 is 637,500, then
                // 645,000 and 652,500.
                onAdBreakStart(Milliseconds(600_000))
                onLinearAdStart(Milliseconds(630_000))
                onLinearAdFirstQuartile(Milliseconds(637_500))
                onLinearAdMidpoint(Milliseconds(645_000))
                onLinearAdThirdQuartile(Milliseconds(652_500))
                // Progress is expected to go out as "linearad.heartbeat".
                onLinearAdProgress(Milliseconds(655_000))
                onLinearAdComplete(Milliseconds(660_000))
                onLinearAdSkip(Milliseconds(661_000))
                onAdBreakComplete(Milliseconds(662_000))
                onAdBreakSkip(Milliseconds(663_000))
            }
        } finally {
            // Removes the tree even when a hook throws, so it does not log into other tests.
            Timber.uprootAll()
        }

        assertEquals(
            listOf(
                "adbreak.started", "linearad.started", "linearad.firstquartile", "linearad.midpoint",
                "linearad.thirdquartile", "linearad.heartbeat", "linearad.completed", "linearad.skipped",
                "adbreak.completed", "adbreak.skipped"
            ),
            events.map { it.name.removePrefix("com.ralranex.adtech.") }
        )
        // events[2] is the first-quartile event, so its hook playhead 637,500 should come back as
        // endTime.
        val linear = (events[2] as LinearAdEvent).attributes
        assertEquals(ad, linear.ad)
        assertEquals(listOf(1, 630_000L, 30_000L, LinearAdType.SPONSOR), listOf(linear.adIndexInBreak, linear.adStartPosition.positionMs, linear.adDuration.millis, linear.linearAdType))
        assertEquals(listOf(637_500L, 690_000L), listOf(linear.endTime, linear.startTime))
        val adBreak = (events[0] as AdBreakEvent).attributes
        assertEquals(
            listOf("break-2", "splice-7", 1, 2, AdBreakStreamPosition.MIDROLL, 60_000L),
            listOf(adBreak.breakId, adBreak.id, adBreak.typeIndex, adBreak.adCount, adBreak.adBreakType, adBreak.adBreakDuration.millis)
        )
        assertEquals(listOf("content-9", "playback-1", PlaybackContentType.DYNAMIC), listOf(adBreak.contentId, adBreak.playbackId, adBreak.streamingManifestType))
        // The minimal log of a linear ad event names the event and gives its ad, break, playhead and playback lines.
        val firstQuartileLog = logged.single { "linearad.firstquartile" in it }
        listOf(
            "Linear Ad Attributes: Ad Start Position: Playhead(positionMs=630000)",
            "Ad Break Attributes: AdBreak Type: MIDROLL  |   Type Index: 1",
            "Ad Id: ad-42 |   AdImpression Count: 1",
            "Playhead Attributes: Stream Position: 637500",
            "Playback Attributes: Content ID: content-9 | Playback ID: playback-1",
        ).forEach { assertTrue(it, it in firstQuartileLog) }
    }
}
