package com.ralranex.adtech.ad.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import timber.log.Timber

/** The server-side ad UI that the app's ad SDK puts over the player, while the stand-in's preroll plays. */
@RunWith(RobolectricTestRunner::class)
class ServerSideAdOverlayTest {
    private val server = ApiStubServer().start()
    /** The ad UI's click telemetry, as the log at minimal verbosity shows it. */
    private val clicks = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "AdTechSdkEvent" && message.contains("SdkInteraction")) synchronized(clicks) { clicks += message }
        }
    }

    @After
    fun tearDown() {
        Timber.uproot(tree)
        Host.stop(server)
    }

    /** Pauses as playback first starts, in the preroll: under Robolectric the clip would play out at once. */
    private val pauseOnFirstPlay = object : PlayerPlugin {
        override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
            playerEvents.playbackStateEventsObservable.filter { it is PlaybackStateEvent.PlaybackStartedEvent }.take(1).subscribe {
                GlobalContext.get().getScope(PLAYER_SESSION).get<Player>().pause()
            }
            return object : PlayerPluginInstance {}
        }
    }

    @Test
    fun `an ad shows its badge, time left, icon, learn more and skip, whose clicks open its page and play on from its end`() {
        Timber.plant(tree)
        val activity = Host.openPlayer(server, "v-103", false, pauseOnFirstPlay)
        val skip = activity.findViewById<View>(R.id.ss_adtech_ad_skip)
        val icon = activity.findViewById<View>(R.id.ss_adtech_share_btn)
        Host.runUntil(stepMillis = 20) { skip.isShown && icon.isShown }
        assertTrue(activity.findViewById<View>(R.id.txt_ss_adtech_ad_label).isShown)
        assertFalse(activity.findViewById<View>(R.id.txt_ss_adtech_ad_sponsor_label).isShown)
        // One ad in its break: no "ad 1 of 1".
        assertFalse(activity.findViewById<View>(R.id.txt_ad_counter).isShown)
        assertEquals("00:01", activity.findViewById<TextView>(R.id.txt_ss_adtech_ad_countdown).text.toString())

        activity.findViewById<View>(R.id.txt_ss_adtech_learn_more).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://ads.example/harbour-lights"), listOf(page.action, page.dataString))
        val learnMore = synchronized(clicks) { clicks.single() }
        assertTrue(learnMore, learnMore.contains("Content ID: v-103"))

        skip.performClick()
        Host.runUntil(stepMillis = 20) { !skip.isShown && !icon.isShown }
        assertEquals(2, synchronized(clicks) { clicks.size })
    }
}
