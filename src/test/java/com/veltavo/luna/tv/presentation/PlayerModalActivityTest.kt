package com.veltavo.luna.tv.presentation

import android.view.View
import android.widget.TextView
import com.travelchannel.watcher.R
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.services.DefaultSharedPreferencesStorageProvider
import com.veltavo.adtech.pir.sonic.SonicConfig
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.adtech.sdk.sonic.SonicPlaybackRequestBuilder
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.luna.LunaClient
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.views.TVPlayerErrorView
import io.reactivex.Observable
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer

/**
 * The player's screen, with the app's player module; the ad SDK that it asks for is not made by
 * the app yet, so the test declares one that makes the Sonic playback request.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerModalActivityTest {
    private val server = ApiStubServer().start()
    private val events = mutableListOf<PlaybackStateEvent>()

    @After
    fun tearDown() = Host.stop(server)

    private fun open(videoId: String, serviceDown: Boolean = false): PlayerModalActivity {
        Host.launchSplash(server)
        val koin = GlobalContext.get()
        Host.runUntil { koin.get<LunaClient>().sessionManager.session != null }
        if (serviceDown) server.close()
        val sonic = SonicConfig(
            "travel", "us", "androidtv-player", null,
            SonicConfig.SonicMediaInfo(null, true, null, "video", "tve", null),
            SonicConfig.SonicSessionInfo(null, null, null), "1.0.0",
            SonicConfig.SonicConsentInfo(null, null, null), SsaiBeaconingConfig(30_000, false),
        )
        koin.declare<AdSdk>(object : AdSdk {
            // Its one plug-in records the player's events from the start, as the ad SDK's plug-ins follow them.
            override val plugins = listOf(object : PlayerPlugin {
                override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
                    playerEvents.playbackStateEventsObservable.subscribe { synchronized(events) { events += it } }
                    return object : PlayerPluginInstance {}
                }
            })
            override val overlays = emptyList<PlayerOverlay>()
            override val streamResolver = SonicPlaybackRequestBuilder(sonic, Observable.just(SessionModel(sessionId = "session-1")),
                DefaultSharedPreferencesStorageProvider(RuntimeEnvironment.getApplication()), null, null)
        })
        val intent = PlayerModalActivity.newIntent(RuntimeEnvironment.getApplication(), videoId, "Desert Roads", "Travel Diaries")
        return Robolectric.buildActivity(PlayerModalActivity::class.java, intent).setup().get()
    }

    private inline fun <reified T : PlaybackStateEvent> await() = Host.runUntil(stepMillis = 20) { synchronized(events) { events.any { it is T } } }

    @Test
    fun `a video's playback request is answered with its stream, which plays and pauses with its names shown`() {
        val activity = open("v-102")
        await<PlaybackStateEvent.PlaybackStartedEvent>()
        val (videoId, request) = server.playbackRequests.single()
        assertEquals("v-102", videoId)
        assertEquals("session-1", request.getValue("sessionId").jsonPrimitive.content)
        assertEquals("Travel Diaries", activity.findViewById<TextView>(R.id.textview_player_meta_data_show_name).text)
        activity.findViewById<View>(R.id.player_play).performClick()
        await<PlaybackStateEvent.PlaybackPausedEvent>()
        activity.findViewById<View>(R.id.player_back).performClick()
        assertEquals(true, activity.isFinishing)
    }

    private fun shownError(activity: PlayerModalActivity): TVPlayerErrorView {
        val error = activity.findViewById<View>(R.id.errorTitle).parent as TVPlayerErrorView
        Host.runUntil(stepMillis = 20) { error.visibility == View.VISIBLE }
        return error
    }

    private fun classification() = synchronized(events) { events.toList() }.filterIsInstance<PlaybackStateEvent.PlayerErrorEvent>().single().errorClassification

    @Test
    fun `a video that the playback service refuses shows and classifies its error code`() {
        val error = shownError(open("v-none"))
        assertEquals("Video unavailable", error.binding.errorTitle.text)
        assertEquals("Error code: not.found", error.binding.errorCodeText.text)
        assertEquals(ErrorClassification(listOf("PIR", "HTTP_RESPONSE"), "not.found", 404), classification())
    }

    @Test
    fun `a playback service that cannot be reached is a network error of the request`() {
        val error = shownError(open("v-102", serviceDown = true))
        assertEquals("Error code: network.error", error.binding.errorCodeText.text)
        assertEquals(ErrorClassification(listOf("PIR", "HTTP_REQUEST"), "HTTP_REQUEST_CONNECTION_FAILURE"), classification())
    }
}
