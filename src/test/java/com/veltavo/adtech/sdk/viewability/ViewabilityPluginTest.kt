/*
 * Drives ViewabilityPlugin with a hand-built linear ad and progress events, and reads the beacons
 * it fires from the stub server. onAdEvent must come first so the plugin knows the ad's viewable
 * impressions. Progress calls then build up time in view, and onPlayerExit or onErrorEvent close
 * the impressions still open. Each outcome picks one of the impression's three URL lists, so each
 * path names both the impression and its result.
 */
package com.veltavo.adtech.sdk.viewability

import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.sdk.viewability.plugin.ViewabilityPlugin
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.ViewableImpression
import com.veltavo.tve.Host
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** An ad from 30 s, with two viewable impressions: after the default 2 s in view, and after 10 s. */
@RunWith(RobolectricTestRunner::class)
class ViewabilityPluginTest {
    private val server = ApiStubServer().start()
    /**
     * 2.0 is the in-view time in seconds for an impression that sets none.
     */
    private val plugin = ViewabilityPlugin(2.0, ViewabilityRepository(ApiFactory(OkHttpClient(), "${server.baseUrl}/")))

    @After
    fun tearDown() = Host.stop(server)

    /**
     * One URL per outcome, each named after the impression and its result.
     */
    private fun impression(name: String, inScreenTime: Double?) = ViewableImpression(
        inScreenTime, listOf("${server.baseUrl}/beacons/$name-viewable"), listOf("${server.baseUrl}/beacons/$name-not-viewable"),
        listOf("${server.baseUrl}/beacons/$name-undetermined"),
    )

    private fun ad(): LinearAd {
        val timeline = Timeline("timeline", 0, 60_000, null, false, { emptyList() }, {})
        // The break starts at 30,000 ms of a 60,000 ms timeline and lasts 15,000 ms.
        val adBreak = AdBreak(30_000, 15_000, timeline, AdBreakData("break-1", AdBreakData.AdBreakType.MIDROLL, null))
        val source = object : AdData.AdSourceMetadata {
            override val adId = "ad-1"
            override val adSource = ""
            override val adSystem = ""
            override val creativeId = ""
            override val campaignId = ""
            override val copyCode = ""
            override val creativeName = ""
        }
        val beacons = object : AdData.BeaconEvents {
            override val impressions = emptyList<String>()
        }
        // Impression a has no time, so it takes the 2 s default; b needs 10 s.
        val data = LinearAdData("ad-1", LinearAdData.Type.AD, 15_000, beacons, source, viewableImpressions = listOf(impression("a", null), impression("b", 10.0)))
        return LinearAd(0, 30_000, 15_000, adBreak, data)
    }

    /**
     * Only the stream position changes between calls.
     */
    private fun progress(streamMs: Long) = plugin.onProgressEvent(PlaybackProgressEvent(PlayheadData(streamMs, 0, 60_000)))

    @Test
    fun `an impression is called viewable once its time in view has played, and the rest not viewable when the player exits`() {
        plugin.onAdEvent(ad())
        // 31,000 to 33,000 is 1 to 3 s into the ad, past a's 2 s but short of b's 10 s.
        progress(31_000)
        progress(32_500)
        progress(33_000)
        // Exit closes b, still open, as not viewable.
        plugin.onPlayerExit()

        // The beacons are sent over HTTP, so this waits for both and compares them as a set,
        // whatever order they arrive in.
        Host.runUntil { server.beacons.size == 2 }
        assertEquals(setOf("/beacons/a-viewable", "/beacons/b-not-viewable"), server.beacons.toSet())
    }

    @Test
    fun `a fatal error reports nothing, and an error playback goes on from reports the impressions still open as undetermined`() {
        plugin.onAdEvent(ad())
        // 32,000 is 2 s into the ad, enough for a.
        progress(32_000)
        // A fatal error is expected to send nothing for the open impression.
        plugin.onErrorEvent(PlaybackStateEvent.PlayerErrorEvent(exception = IllegalStateException("fatal")))
        // A warning, which playback goes on from, closes b as undetermined.
        plugin.onErrorEvent(PlaybackStateEvent.PlayerErrorEvent(exception = IllegalStateException("warning"), isWarning = true))

        Host.runUntil { server.beacons.size == 2 }
        assertEquals(setOf("/beacons/a-viewable", "/beacons/b-undetermined"), server.beacons.toSet())
    }
}
