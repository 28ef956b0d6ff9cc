/*
 * Opens PlayerModalActivity through Host.openPlayer with a plug-in that records every
 * PlaybackStateEvent, then checks the outcome on the stub server, in the views and in the recorded
 * events. The tests cover a normal play and pause, a seek past the preroll, a 404 from the
 * playback service and a service that cannot be reached. Events arrive from the player on its own
 * schedule, so the list is read and written only under its own lock, and every check waits with
 * Host.runUntil.
 */
package com.veltavo.luna.tv.presentation

import android.view.View
import android.widget.TextView
import com.travelchannel.watcher.R
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.views.TVPlayerErrorView
import kotlinx.serialization.json.jsonPrimitive
import com.veltavo.luna.LunaClient
import org.junit.After
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** The player's screen, with the app's player module (see [Host.openPlayer]). */
@RunWith(RobolectricTestRunner::class)
class PlayerModalActivityTest {
    private val server = ApiStubServer().start()
    /**
     * Shared by the plug-in's subscription and the test thread; every access holds the list's
     * lock.
     */
    private val events = mutableListOf<PlaybackStateEvent>()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * serviceDown is passed on to Host.openPlayer; the last test sets it to true to make the
     * playback service unreachable.
     */
    private fun open(videoId: String, serviceDown: Boolean = false) = Host.openPlayer(server, videoId, serviceDown, object : PlayerPlugin {
        // It records the player's events from the start, as the ad SDK's plug-ins follow them.
        override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
            // Subscribes when the plug-in instance is created, so events from the player's very
            // first load are recorded too.
            playerEvents.playbackStateEventsObservable.subscribe { synchronized(events) { events += it } }
            return object : PlayerPluginInstance {}
        }
    })

    /**
     * Waits, polling every 20 ms, until at least one recorded event has type T.
     */
    private inline fun <reified T : PlaybackStateEvent> await() = Host.runUntil(stepMillis = 20) { synchronized(events) { events.any { it is T } } }

    @Test
    fun `a video's playback request is answered with its stream, which plays and pauses with its names shown`() {
        val activity = open("v-102")
        val play = activity.findViewById<TextView>(R.id.player_play)
        // The play control shows "Pause" once playback runs, which means the stream was received
        // and started.
        Host.runUntil(stepMillis = 20) { play.text == "Pause" }
        val (videoId, request) = server.playbackRequests.single()
        assertEquals("v-102", videoId)
        // The playback request carries the current Luna session token as its sessionId.
        assertEquals(GlobalContext.get().get<LunaClient>().sessionManager.session!!.token, request.getValue("sessionId").jsonPrimitive.content)
        assertEquals("Travel Diaries", activity.findViewById<TextView>(R.id.textview_player_meta_data_show_name).text)
        play.performClick()
        await<PlaybackStateEvent.PlaybackPausedEvent>()
        activity.findViewById<View>(R.id.player_back).performClick()
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun `a seek to a content position lands past the video's preroll`() {
        open("v-103")
        await<PlaybackStateEvent.PlaybackStartedEvent>()
        // Gets the player from the PLAYER_SESSION Koin scope and seeks to content position 300.
        GlobalContext.get().getScope(PLAYER_SESSION).get<Player>().seek(PlaybackPosition.ContentPlaybackPosition(300))
        val seeks = { synchronized(events) { events.filterIsInstance<PlaybackStateEvent.SeekRequestedEvent>().map { it.seekPosition } } }
        // Two seek requests are expected: the one the load makes and the one made here.
        Host.runUntil(stepMillis = 20) { seeks().size == 2 }
        // The load's seek to content 0 starts at the preroll; content 300 ms is past the preroll's 1 s.
        assertEquals(listOf(0L, 1_300L), seeks())
    }

    private fun shownError(activity: PlayerModalActivity): TVPlayerErrorView {
        // The error view is taken as the parent of the errorTitle view; it is already laid out but
        // stays hidden until an error occurs.
        val error = activity.findViewById<View>(R.id.errorTitle).parent as TVPlayerErrorView
        Host.runUntil(stepMillis = 20) { error.visibility == View.VISIBLE }
        return error
    }

    /**
     * Copies the events under the lock, then expects exactly one PlayerErrorEvent and returns its
     * classification.
     */
    private fun classification() = synchronized(events) { events.toList() }.filterIsInstance<PlaybackStateEvent.PlayerErrorEvent>().single().errorClassification

    @Test
    fun `a video that the playback service refuses shows and classifies its error code`() {
        val error = shownError(open("v-none"))
        assertEquals("Video unavailable", error.binding.errorTitle.text)
        assertEquals("Error code: not.found", error.binding.errorCodeText.text)
        // A refused request is classified under PIR and HTTP_RESPONSE, with the service's error
        // code and status 404.
        assertEquals(ErrorClassification(listOf("PIR", "HTTP_RESPONSE"), "not.found", 404), classification())
    }

    @Test
    fun `a playback service that cannot be reached is a network error of the request`() {
        val error = shownError(open("v-102", serviceDown = true))
        assertEquals("Error code: network.error", error.binding.errorCodeText.text)
        // A failed connection is classified under PIR and HTTP_REQUEST, with no status; the screen
        // shows the generic code network.error.
        assertEquals(ErrorClassification(listOf("PIR", "HTTP_REQUEST"), "HTTP_REQUEST_CONNECTION_FAILURE"), classification())
    }
}
