/*
 * Checks what the player screen's playback measurement records, using the beacons collected in
 * i.beacons, as the player module's plug-in hands the player events to it. i.beacons is a shared
 * list, so it is cleared before each test and always read under its own lock. await polls until a
 * beacon whose event has the requested type appears after a given number of earlier beacons, which
 * lets a test check events in order. One test drives a seek and a pause from a plug-in and checks
 * the order, playheads and view session id of the beacons; the other checks how a 404 from the
 * playback service is reported.
 */
package com.veltavo.mux.tracker

import com.mux.stats.sdk.core.events.a as MuxEvent
import com.mux.stats.sdk.core.events.i as InternalError
import com.mux.stats.sdk.core.events.playback.t
import com.mux.stats.sdk.core.events.playback.u
import com.mux.stats.sdk.core.events.playback.w
import com.mux.stats.sdk.core.events.playback.x
import com.mux.stats.sdk.core.events.playback.y
import com.mux.stats.sdk.core.events.playback.z
import com.mux.stats.sdk.muxstats.i
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** The playback measurement (Mux) of the player screen's player, which the app's player module gives its plug-in. */
@RunWith(RobolectricTestRunner::class)
class MuxPlaybackTrackerTest {
    private val server = ApiStubServer().start()
    /**
     * A plug-in whose instance does nothing, for tests that only need the player to open.
     */
    private val noPlugin = object : PlayerPlugin {
        override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents) = object : PlayerPluginInstance {}
    }

    @Before
    fun setUp() = synchronized(i.beacons) { i.beacons.clear() }

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Takes a copy under the lock, so later filtering runs on a stable list.
     */
    private fun beacons() = synchronized(i.beacons) { i.beacons.toList() }

    /** The first beacon of that event after the first `after` beacons. */
    private inline fun <reified T : MuxEvent> await(after: Int = 0): i.Beacon {
        // Polls every 5 ms; the same drop(after) is then applied again to return the beacon that
        // matched.
        Host.runUntil(stepMillis = 5) { beacons().drop(after).any { it.event is T } }
        return beacons().drop(after).first { it.event is T }
    }

    /**
     * Seeks to the first second as playback first starts, and pauses as it plays on from there.
     */
    private val seekOnFirstPlay = object : PlayerPlugin {
        override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
            // A count kept for each plug-in instance, shared only by this instance's subscription.
            var starts = 0
            // take(2) limits the reaction to the first two playback starts: the first one seeks
            // and the second one pauses.
            playerEvents.playbackStateEventsObservable.filter { it is PlaybackStateEvent.PlaybackStartedEvent }.take(2).subscribe {
                val player = GlobalContext.get().getScope(PLAYER_SESSION).get<Player>()
                // starts++ == 0 is true only on the first start, so the seek to content position
                // 1000 runs once, and the start that follows the seek triggers the pause.
                if (starts++ == 0) player.seek(PlaybackPosition.ContentPlaybackPosition(1_000)) else player.pause()
            }
            return object : PlayerPluginInstance {}
        }
    }

    @Test
    fun `a playing stream's play, seek and pause reach the measurement with the video's data`() {
        Host.openPlayer(server, "v-102", false, seekOnFirstPlay)
        val play = await<t>()
        assertEquals(false, play.isPaused)
        assertEquals("v-102", play.data["videoId"])
        assertEquals("vod", play.data["videoStreamType"])
        assertTrue(play.data["videoSourceUrl"].toString().endsWith("/media/travel-clip.wav"))
        assertEquals("ssai", play.data["customData4"])

        // The seek from playback starts where it stood and ends at the new position, and plays on
        // until the pause.
        val afterPlay = beacons().indexOf(play) + 1
        await<x>(afterPlay)
        // Keeps only beacons of the five types checked here and drops the others between them,
        // then expects them in this exact order.
        val seekAndPause = beacons().drop(afterPlay).filter { it.event is z || it.event is y || it.event is t || it.event is u || it.event is x }
        assertEquals(listOf(z::class, y::class, t::class, u::class, x::class), seekAndPause.map { it.event::class })
        // The second checked beacon, of type y, has its playhead at the 1000 ms seek target.
        assertEquals(1_000L, seekAndPause[1].playheadMs)
        assertEquals(true, seekAndPause[4].isPaused)
        // The last beacon shares the view session id of the first one, so the whole sequence stays
        // in a single view.
        assertEquals(play.data["viewSessionId"], seekAndPause[4].data["viewSessionId"])
    }

    @Test
    fun `a refused video reaches the measurement as its classified error, in its view`() {
        Host.openPlayer(server, "v-none", false, noPlugin)
        val error = await<InternalError>()
        val event = error.event as InternalError
        // The code and the message are compared exactly as they are reported.
        assertEquals(1_000_404, event.code)
        assertEquals("pir:http_response::not.found", event.message)
        assertTrue(event.context!!.startsWith("msg:HTTP 404"))
        // The error beacon carries the same view session id as the first beacon of type w.
        assertEquals(beacons().first { it.event is w }.data["viewSessionId"], error.data["viewSessionId"])
    }
}
