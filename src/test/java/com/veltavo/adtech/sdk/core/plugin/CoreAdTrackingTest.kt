package com.veltavo.adtech.sdk.core.plugin

import com.ralranex.adtech.common.Milliseconds
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.events.AdBreakEvent
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import java.util.Collections

/** The stand-in's clip, with a midroll of one ad from 0.5 s to 2 s, played with the ad tracking plug-in. */
@RunWith(RobolectricTestRunner::class)
class CoreAdTrackingTest {
    private val server = ApiStubServer().start()
    private val events: MutableList<TelemetryEvent> = Collections.synchronizedList(ArrayList())
    private val timeline = """{"durationMs":3000,"adBreaks":[{"id":"break-1","type":"MIDROLL","startMs":500,""" +
        """"spliceEventId":"splice-1","ads":[{"id":"ad-1","durationMs":1500,"adSystem":"freewheel"}]}]}"""

    @After
    fun tearDown() = Host.stop(server)

    private fun play(): Player {
        val telemetry = DefaultTelemetry(listOf(object : TelemetrySink {
            override fun send(event: TelemetryEvent) {
                events.add(event)
            }
        }))
        val stream = StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER, timelinePayload = timeline)
        // Loaded at once, as the app does: the plug-in follows the player's events on its own
        // dispatcher, which starts late.
        return Host.buildPlayer(stream, listOf(LinearAdProgressPlugin(Milliseconds(500), telemetry)))
            .also { it.load(ContentMetadata("travel-clip")) }
    }

    private fun names() = synchronized(events) { events.map { it.name.removePrefix("com.ralranex.adtech.") } }

    @Test
    fun anAdThatASeekEntersStartsItsBreakAndASeekOutSkipsBoth() {
        val player = play()
        var started = false
        player.events.playbackStateEventsObservable.subscribe { if (it is PlaybackStateEvent.PlaybackStartedEvent) started = true }
        Host.runUntil(stepMillis = 20) { started }
        player.pause()
        // The break's content position is its start in the stream.
        player.seek(PlaybackPosition.ContentPlaybackPosition(500))
        Host.runUntil(stepMillis = 20) { "linearad.started" in names() }
        assertEquals(listOf("adbreak.started", "linearad.started"), names())
        val adBreak = (events.first() as AdBreakEvent).attributes
        assertEquals(listOf("break-1", "splice-1", 500L, 1500L), listOf(adBreak.breakId, adBreak.id, adBreak.adBreakStartPosition.positionMs, adBreak.adBreakDuration.millis))

        player.seek(PlaybackPosition.ContentPlaybackPosition(1_000))
        // As on a device, the plug-in's threads see the seek request before the player, held by
        // the main looper here, has buffered at the new position and reports itself paused again.
        Thread.sleep(500)
        Host.runUntil(stepMillis = 20) { names().size >= 4 }
        assertEquals(listOf("adbreak.started", "linearad.started", "linearad.skipped", "adbreak.skipped"), names())
    }
}
