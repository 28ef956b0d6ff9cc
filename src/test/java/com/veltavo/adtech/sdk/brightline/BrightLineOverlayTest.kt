/*
 * Plays content "v-104" from the stub API server in the full host player and checks the BrightLine
 * overlay during a linear ad with a BrightLine companion. While the ad plays, the overlay shows
 * the SDK's ad, the ad counter and the time left, and the server-side ad overlay and player
 * controls are hidden. After seeking past the ad, the overlay clears and the other two overlays
 * are shown again. The overlay is found through the AdSdk in Koin, and progress is fed by
 * publishing on the player session's EventPublisher.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.View
import android.widget.TextView
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import com.veltavo.tve.PauseOnFirstPlay
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** BrightLine's interactive ads over the player, on the stand-in's Market Morning. */
@RunWith(RobolectricTestRunner::class)
class BrightLineOverlayTest {
    /**
     * The server serves a copy of the host's stub data; tearDown stops it together with the host.
     */
    private val server = ApiStubServer(Host.stubDataCopy()).start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Its paused flag is part of the first wait, so checks start only after that has happened.
     */
    private val pauseOnFirstPlay = PauseOnFirstPlay()

    @Test
    fun `a linear ad with a BrightLine companion shows the SDK's ad with its counter and turns the other overlays off, until the ad ends and gives them back`() {
        val activity = Host.openPlayer(server, "v-104", false, pauseOnFirstPlay)
        // The overlay is taken from the AdSdk registered in Koin by its id; single throws unless
        // exactly one overlay has that id.
        val overlay = GlobalContext.get().get<AdSdk>().overlays.single { it.getId() == "brightline_overlay" }.getView()
        // runUntil polls in 100 ms steps until the first play has paused and the SDK's ad text is
        // on screen.
        Host.runUntil(stepMillis = 100) { pauseOnFirstPlay.paused && overlay.findViewWithText("BrightLine")?.isShown == true }
        // The player's next progress tick, half-way through the ad: the view shows the counter and the time left.
        GlobalContext.get().getScope(PLAYER_SESSION).get<EventPublisher>().publish(PlaybackProgressEvent(PlayheadData(500, 0, 3_000)))
        Host.runUntil(stepMillis = 100) { overlay.findViewWithText("Ad 1 of 1") != null && overlay.findViewWithText("0:01") != null }
        // The sibling overlays are looked up by tag in the overlay's parent, which holds them all.
        val container = overlay.parent as View
        // While the BrightLine ad shows, both the server-side ad overlay and the player controls
        // are hidden.
        assertFalse(container.findViewWithTag<View>("server_side_ad_overlay").isShown)
        assertFalse(container.findViewWithTag<View>("player_controls").isShown)

        // Seeking to 1 500 ms of content ends the ad, which removes the BrightLine text.
        GlobalContext.get().getScope(PLAYER_SESSION).get<Player>().seek(PlaybackPosition.ContentPlaybackPosition(1_500))
        Host.runUntil(stepMillis = 100) { overlay.findViewWithText("BrightLine") == null }
        // Besides the text being gone, the overlay's first child is hidden.
        assertFalse(overlay.getChildAt(0).isShown)
        // The overlays hidden during the ad are shown again once it ends.
        assertTrue(container.findViewWithTag<View>("server_side_ad_overlay").isShown)
        assertTrue(container.findViewWithTag<View>("player_controls").isShown)
        activity.finish()
    }

    /**
     * Returns the first view that Android's text search finds for the text, but only if it is a
     * TextView, otherwise null.
     */
    private fun View.findViewWithText(text: String): TextView? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull() as? TextView
    }
}
