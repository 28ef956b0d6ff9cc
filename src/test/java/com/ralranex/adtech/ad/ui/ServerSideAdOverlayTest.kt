/*
 * Opens the player on the stub server's v-103 through Host with playback paused on its first play,
 * then checks the ad overlay while the preroll plays: which labels, counter and countdown show,
 * where the learn more and icon clicks lead, and that skipping hides the overlay. A Timber tree
 * gathers the ad UI's click telemetry so the clicks can be counted; it is planted before each test
 * and uprooted after, when the stub server is stopped as well. The second test rewrites the
 * catalog in the server's data directory before opening the player, so its break has two ads, the
 * second a sponsor's.
 */
package com.ralranex.adtech.ad.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.veltavo.tve.Host
import com.veltavo.tve.PauseOnFirstPlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.ApiStubServer
import timber.log.Timber
import java.io.File

/** The server-side ad UI that the app's ad SDK puts over the player, while the stand-in's preroll plays. */
@RunWith(RobolectricTestRunner::class)
class ServerSideAdOverlayTest {
    private val dataDir = Host.stubDataCopy()
    /**
     * The server serves from dataDir, so the catalog edit in the second test must come before the
     * player opens.
     */
    private val server = ApiStubServer(dataDir).start()
    /** The ad UI's click telemetry, as the log at minimal verbosity shows it. */
    private val clicks = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only interaction events are kept; the lock is taken because logging may come from
            // another thread while a test reads the list.
            if (tag == "AdTechSdkEvent" && message.contains("SdkInteraction")) synchronized(clicks) { clicks += message }
        }
    }

    @Before
    fun setUp() = Timber.plant(tree)

    @After
    fun tearDown() {
        Timber.uproot(tree)
        Host.stop(server)
    }

    private val pauseOnFirstPlay = PauseOnFirstPlay()

    @Test
    fun `an ad shows its badge, time left, icon, learn more and skip, whose clicks open its page and play on from its end`() {
        val activity = Host.openPlayer(server, "v-103", false, pauseOnFirstPlay)
        val skip = activity.findViewById<View>(R.id.ss_adtech_ad_skip)
        // Online, the icon's click opens its page.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val icon = activity.findViewById<View>(R.id.ss_adtech_share_btn)
        // Short steps let the check see the views while the one-second ad is still on screen.
        Host.runUntil(stepMillis = 1) { skip.isShown && icon.isShown }
        assertTrue(activity.findViewById<View>(R.id.txt_ss_adtech_ad_label).isShown)
        // A plain ad shows the ad label and hides the sponsor label; the second test expects the
        // reverse.
        assertFalse(activity.findViewById<View>(R.id.txt_ss_adtech_ad_sponsor_label).isShown)
        // One ad in its break: no "ad 1 of 1".
        assertFalse(activity.findViewById<View>(R.id.txt_ad_counter).isShown)
        // The countdown is minutes and seconds, here one second left.
        assertEquals("00:01", activity.findViewById<TextView>(R.id.txt_ss_adtech_ad_countdown).text.toString())

        activity.findViewById<View>(R.id.txt_ss_adtech_learn_more).performClick()
        // The click starts a view activity for the ad's page, read back from the shadow activity.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://ads.example/harbour-lights"), listOf(page.action, page.dataString))
        // single fails unless exactly one interaction was logged, and that message names the
        // content.
        val learnMore = synchronized(clicks) { clicks.single() }
        assertTrue(learnMore, learnMore.contains("Content ID: v-103"))

        skip.performClick()
        Host.runUntil(stepMillis = 1) { !skip.isShown && !icon.isShown }
        // The skip click is logged as the second interaction.
        assertEquals(2, synchronized(clicks) { clicks.size })
    }

    @Test
    fun `a sponsor's ad, second in its break, shows its label and place, and its icon's page closes with back`() {
        val catalog = File(dataDir, "catalog.json")
        // This puts a 500 ms ad-0 before ad-1 and marks ad-1 a sponsor's; if the exact text is not
        // found the catalog stays as it was and the counter never shows.
        catalog.writeText(catalog.readText().replace(
            "\"ads\": [ { \"id\": \"ad-1\",", "\"ads\": [ { \"id\": \"ad-0\", \"durationMs\": 500 }, { \"id\": \"ad-1\", \"type\": \"SPONSOR\","))
        val activity = Host.openPlayer(server, "v-103", false, pauseOnFirstPlay)
        val counter = activity.findViewById<TextView>(R.id.txt_ad_counter)
        val sponsor = activity.findViewById<TextView>(R.id.txt_ss_adtech_ad_sponsor_label)
        Host.runUntil(stepMillis = 1) { counter.isShown }
        assertEquals("Ad 1 of 2", counter.text.toString())
        // The first of two ads shows its place in the break but not the sponsor label.
        assertFalse(sponsor.isShown)

        // Skipping the first ad brings up the sponsor's ad.
        activity.findViewById<View>(R.id.ss_adtech_ad_skip).performClick()
        Host.runUntil(stepMillis = 1) { sponsor.isShown }
        assertEquals(listOf("Ad 2 of 2", "Sponsored"), listOf(counter.text.toString(), sponsor.text.toString()))
        assertFalse(activity.findViewById<View>(R.id.txt_ss_adtech_ad_label).isShown)

        // Online, the icon's click opens its page.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val icon = activity.findViewById<View>(R.id.ss_adtech_share_btn)
        val close = activity.findViewById<View>(R.id.ss_adtech_exit_web_browser)
        Host.runUntil(stepMillis = 1) { icon.isShown }
        icon.performClick()
        assertEquals("https://ads.example/why-this-ad", shadowOf(activity).nextStartedActivity.dataString)
        // The icon's page opens with a close control over it.
        assertTrue(close.isShown)
        // Back is sent as a down and up pair.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Host.runUntil { !close.isShown }
        // Back only closed the page; the player stays open.
        assertFalse(activity.isFinishing)
    }
}
