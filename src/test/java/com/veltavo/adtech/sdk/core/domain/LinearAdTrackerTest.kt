/*
 * Runs LinearAdTracker on a background dispatcher over one playback stream whose ranges and
 * playhead the test controls. It enters a midroll ad, steps the playhead through the ad, then
 * emits a content range. It then checks the exact order of telemetry event names for the ad and
 * its break. Events pass through TelemetryAdTrackerFactory into a sink that records names with the
 * common prefix removed.
 */
package com.veltavo.adtech.sdk.core.domain

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead
import com.veltavo.adtech.sdk.core.telemetry.TelemetryAdTrackerFactory
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Collections

class LinearAdTrackerTest {
    @Test
    fun `an ad played through gives its quartiles in order and a heartbeat each interval, then its complete and its break's`() = runBlocking {
        // Synchronized because the sink runs on the tracker's Default-dispatcher thread while the
        // test reads the list.
        val names = Collections.synchronizedList(ArrayList<String>())
        val telemetry = DefaultTelemetry(listOf(object : TelemetrySink {
            override fun send(event: TelemetryEvent) {
                names.add(event.name.removePrefix("com.ralranex.adtech."))
            }
        }))
        // No replay, so an emit before the tracker subscribes would be lost; the buffer lets emits
        // go through without waiting for the collector.
        val ranges = MutableSharedFlow<AdRange?>(extraBufferCapacity = 4)
        val playhead = MutableStateFlow(Playhead(0))
        val stream = PlaybackStream("playback-1", "content-1", false, ranges, MutableStateFlow(PlayerState.Playing(Playhead(0))), playhead)
        // A midroll break from 1 000 to 3 000 ms whose only ad covers it all.
        val adBreak = AdRange.AdBreakRange(Playhead(1_000), Duration(2_000), 1, "break-1", "", AdRange.AdBreakRange.AdBreakPlacement.MIDROLL, 0)
        val ad = AdRange.LinearAdRange(
            Ad(null, "", "", emptyList(), null, "ad-1", emptyList()), 0, Playhead(1_000), Duration(2_000), adBreak, Playhead(1_000),
            AdRange.LinearAdRange.LinearAdCategory.AD
        )
        // Tracking runs until cancelled, so it is launched apart from the test's own steps.
        val tracking = launch(Dispatchers.Default) {
            LinearAdTracker(500, Duration(0), TelemetryAdTrackerFactory(telemetry)).track(flowOf(stream))
        }
        // Holds the emits back until the tracker has subscribed to ranges.
        while (ranges.subscriptionCount.value == 0) delay(10)

        // The playhead is set to the ad's start before the ad range arrives.
        playhead.value = Playhead(1_000)
        ranges.emit(ad)
        // Relative to the ad's 2 000 ms length, 1 200 ms is 10 % in, 1 500 ms is 25 %, 2 000 ms is
        // 50 %, 2 500 ms is 75 % and 2 900 ms is 95 %. This matches one quartile event each at 1
        // 500, 2 000 and 2 500 ms in the expected list.
        for (position in listOf(1_200L, 1_500, 2_000, 2_500, 2_900)) {
            // The playhead is a StateFlow, which keeps only its latest value; the pause gives the
            // tracker time to see each position before the next one replaces it.
            delay(50)
            playhead.value = Playhead(position)
        }
        delay(50)
        playhead.value = Playhead(3_000)
        // The content range at the ad's end closes the ad and then its break.
        ranges.emit(AdRange.ContentRange(Playhead(3_000)))
        // Waiting for the break's completion makes sure every event is in the list before the
        // tracker is cancelled.
        while (names.lastOrNull() != "adbreak.completed") delay(10)
        tracking.cancel()

        assertEquals(
            listOf(
                "adbreak.started", "linearad.started",
                "linearad.firstquartile", "linearad.heartbeat",
                "linearad.midpoint", "linearad.heartbeat",
                "linearad.thirdquartile", "linearad.heartbeat",
                "linearad.completed", "adbreak.completed",
            ),
            names
        )
    }
}
