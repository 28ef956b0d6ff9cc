package com.veltavo.adtech.sdk.pauseads

import android.view.KeyEvent
import android.widget.ImageView
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import com.veltavo.tve.PauseOnFirstPlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** The pause ads that the app's ad SDK puts over the player, on the stand-in's Harbour Lights. */
@RunWith(RobolectricTestRunner::class)
class PauseAdsOverlayTest {
    private val server = ApiStubServer(Host.stubDataCopy()).start()

    @After
    fun tearDown() = Host.stop(server)

    private val pauseOnFirstPlay = PauseOnFirstPlay()

    private fun beacons(ad: String) = synchronized(server.beacons) { server.beacons.filter { it.endsWith("ad=$ad") } }

    @Test
    fun `a pause over the content shows the stream's pause ad once idle and sends its impression, and a key hides it and sends its completion`() {
        val activity = Host.openPlayer(server, "v-103", false, pauseOnFirstPlay)
        // Once the stream has loaded and the main thread has handed on its events, as when a user
        // pauses: the pause, then a seek into the content, where the player pauses again.
        Host.runUntil(stepMillis = 100) { pauseOnFirstPlay.paused }
        Host.runUntil(stepMillis = 100) { true }
        GlobalContext.get().getScope(PLAYER_SESSION).get<Player>().seek(PlaybackPosition.ContentPlaybackPosition(1_500))
        val overlay = GlobalContext.get().get<AdSdk>().overlays.single { it.getId() == "pause_ad_overlay" }.getView()
        Host.runUntil(stepMillis = 100) { overlay.isShown }
        assertNotNull((overlay.getChildAt(0) as ImageView).drawable)
        Host.runUntil { beacons("pause-1").isNotEmpty() }
        assertEquals(listOf("/beacons/impression?ad=pause-1"), beacons("pause-1"))

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        Host.runUntil(stepMillis = 100) { !overlay.isShown && beacons("pause-1").size == 2 }
        assertEquals("/beacons/complete?ad=pause-1", beacons("pause-1").last())
    }
}
