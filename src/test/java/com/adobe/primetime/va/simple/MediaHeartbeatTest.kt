/*
 * Drives MediaHeartbeat through whole sessions and checks the event strings its video player
 * plugin records, the metadata its analytics plugin gets, and that the plugin is dropped at the
 * end. The delegate gives fixed values, so every play event reads the playhead 12.0 and the
 * bitrate change reads 2000 from the playback object. A session opens only with the org id system
 * property set, which setUp does and the second test undoes on purpose. tearDown clears the
 * property and cancels the heartbeat's scheduled tasks, so a play that is held back cannot fire
 * into a later test.
 */
package com.adobe.primetime.va.simple

import com.adobe.primetime.va.simple.MediaHeartbeat.HeartbeatEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class MediaHeartbeatTest {
    private val delegate = object : MediaHeartbeat.MediaDelegate {
        // The 2000 here is the number the bitrate change event reports in the first test.
        override fun getVideoMetadata() = MediaHeartbeat.newPlaybackObject(2000L, 30.0, 1.0, 500L)
        override fun getPlayhead() = 12.0
    }

    private val heartbeat = MediaHeartbeat(delegate, MediaHeartbeatConfig().apply {
        trackingServer = "heartbeats.example"
        playerName = "tv"
    })

    @Before
    fun setUp() {
        System.setProperty("adobe.marketingCloud.org", "ORG@AdobeOrg")
    }

    @After
    fun tearDown() {
        System.clearProperty("adobe.marketingCloud.org")
        // Cancelling matters for the third test, whose play goes out later from a scheduled task.
        heartbeat.scheduler.cancelAll()
    }

    /**
     * With waitMs null the wait key is absent and the first play is held until an ad starts; 0
     * lets it out at once; 50 delays it by that many milliseconds.
     */
    private fun media(waitMs: Long? = null) =
        MediaHeartbeat.newMediaObject("Episode 1", "v1", 1200.0, "vod", MediaHeartbeat.MediaType.Video).apply {
            waitMs?.let { put("preroll_tracking_waiting_time", it) }
            // The first test expects the standard "k" to beat the custom one, the Int entry "n" to
            // be left out, and a stream type entry to be added.
            put("media_standard_content_metadata", hashMapOf<String, Any>("a.media.show" to "Show", "k" to "std", "n" to 3))
        }

    @Test
    fun `a session's calls reach the video player plugin with what the host gives`() {
        // The custom "k" is overridden by the standard metadata; only "c" survives from this map.
        heartbeat.trackSessionStart(media(waitMs = 0), hashMapOf("k" to "custom", "c" to "1"))
        // The plugin is captured now because the heartbeat clears its reference when the session
        // ends.
        val plugin = heartbeat.videoPlayerPlugin
        assertEquals(mapOf("a.media.show" to "Show", "k" to "std", "c" to "1", "a.media.streamType" to "video"),
            heartbeat.analyticsPlugin.videoMetadata)

        heartbeat.trackPlay()
        heartbeat.trackEvent(HeartbeatEvent.BitrateChange, null, null)
        heartbeat.trackEvent(HeartbeatEvent.AdBreakStart, MediaHeartbeat.newAdBreakObject("pre", 1L, 0.0), null)
        heartbeat.trackPause() // refused: an ad break with no ad
        heartbeat.trackEvent(HeartbeatEvent.AdStart, MediaHeartbeat.newAdObject("ad one", "a1", 1L, 15.0), null)
        heartbeat.trackEvent(HeartbeatEvent.AdComplete, null, null)
        heartbeat.trackEvent(HeartbeatEvent.AdBreakComplete, null, null)
        // An empty error id is reported as unknown_error_id.
        heartbeat.trackError("")
        heartbeat.trackComplete()
        heartbeat.trackSessionEnd()

        assertEquals(listOf("videoLoad:v1", "sessionStart:Episode 1", "play:12.0", "bitrateChange:2000",
            "adBreakStart:pre", "adStart:ad one", "adComplete", "adBreakComplete", "error:unknown_error_id", "complete"),
            plugin.events)
        assertTrue(plugin.destroyed)
        assertNull(heartbeat.videoPlayerPlugin)
    }

    @Test
    fun `the rules refuse a session without an org id and calls outside a session`() {
        System.clearProperty("adobe.marketingCloud.org")
        heartbeat.trackSessionStart(media(waitMs = 0), null)
        heartbeat.trackPlay()
        assertNull(heartbeat.videoPlayerPlugin)
        // With no org id the session state stays off, so the play before this check was refused
        // too.
        assertTrue(!heartbeat.isStateEnabled(MediaHeartbeat.TrackingState.Session))

        System.setProperty("adobe.marketingCloud.org", "ORG@AdobeOrg")
        heartbeat.trackSessionStart(media(waitMs = 0), null)
        val plugin = heartbeat.videoPlayerPlugin
        heartbeat.trackEvent(HeartbeatEvent.BufferStart, null, null)
        heartbeat.trackPause() // refused while buffering
        heartbeat.trackEvent(HeartbeatEvent.SeekStart, null, null) // refused while buffering
        heartbeat.trackPlay() // closes the buffer first
        // The pause and the seek start leave no trace; the play first emits bufferComplete, then
        // itself.
        assertEquals(listOf("videoLoad:v1", "sessionStart:Episode 1", "bufferStart", "bufferComplete", "play:12.0"), plugin.events)
    }

    @Test
    fun `the first play waits for a preroll, an ad break moves it to the first ad, else it goes out late`() {
        heartbeat.trackSessionStart(media(), null)
        val preroll = heartbeat.videoPlayerPlugin
        heartbeat.trackPlay()
        heartbeat.trackEvent(HeartbeatEvent.AdBreakStart, MediaHeartbeat.newAdBreakObject("pre", 1L, 0.0), null)
        heartbeat.trackEvent(HeartbeatEvent.AdStart, MediaHeartbeat.newAdObject("ad one", "a1", 1L, 15.0), null)
        // drop(2) skips videoLoad and sessionStart; the held play comes out only after the first
        // ad starts.
        assertEquals(listOf("adBreakStart:pre", "adStart:ad one", "play:12.0"), preroll.events.drop(2))
        heartbeat.trackSessionEnd()

        heartbeat.trackSessionStart(media(waitMs = 50), null)
        val late = heartbeat.videoPlayerPlugin
        heartbeat.trackPlay()
        // Only videoLoad and sessionStart so far: the play is waiting out its 50 ms.
        assertEquals(2, late.events.size)
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to five seconds instead of sleeping a fixed time, so a slow run still
        // passes.
        while (late.events.size < 3 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals("play:12.0", late.events[2])
    }
}
