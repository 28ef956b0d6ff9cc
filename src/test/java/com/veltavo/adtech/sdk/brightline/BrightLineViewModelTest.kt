/*
 * Builds the BrightLine overlay from its factory on a private EventBus and drives it with the
 * player events it listens to: a loaded playable, then range changes into and out of a preroll ad.
 * Fake sinks record conversion and error events, telemetry, and the enabled state that the overlay
 * requests for each overlay id. The main looper is idled after each range change so the overlay's
 * posted work has run before the assertions. The tests cover clicking the shown ad, leaving the ad
 * for content, an ad without a creative, and a stream that lists BrightLine among its features.
 */
package com.veltavo.adtech.sdk.brightline

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ralranex.adtech.ad.ui.eventstreams.AdUiEvent
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineConversionEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineErrorEvent
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.attributes.InteractionEventAttributesImpl
import com.veltavo.adtech.sdk.brightline.telemetry.BrightLineTelemetryReporter
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.CompanionAdData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.events.EventBus
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.OverlayResult
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules of a BrightLine ad's overlay, on the player's events as the overlay's factory joins them. */
@RunWith(RobolectricTestRunner::class)
class BrightLineViewModelTest {
    /**
     * The overlay subscribes to this bus in createOverlay, so every publish below reaches it
     * directly.
     */
    private val events = EventBus()
    private val streamEvents = ArrayList<Any>()
    private val telemetry = ArrayList<TelemetryEvent>()
    /**
     * Holds the last enabled value set for each overlay id; the tests compare it whole or check
     * that it stayed empty.
     */
    private val enabled = LinkedHashMap<String, Boolean>()

    /**
     * Plain ad UI events are dropped; only BrightLine conversion and error events are recorded, in
     * arrival order.
     */
    private val sink = object : EventStreamSink {
        override fun send(event: AdUiEvent) = Unit
        override fun sendConversionEvent(event: BrightLineConversionEvent) { streamEvents.add(event) }
        override fun sendErrorEvent(event: BrightLineErrorEvent) { streamEvents.add(event) }
    }
    /**
     * Showing and hiding are always allowed, so the recorded setOverlayEnabled calls are the only
     * visible effect on other overlays.
     */
    private val callbacks = object : OverlayCallbacks {
        override fun requestShowOverlay(id: String) = OverlayResult.Allowed
        override fun requestHideOverlay(id: String) = OverlayResult.Allowed
        override fun resetOverlays() = Unit
        override fun hideOverlays() = Unit
        override fun setOverlayEnabled(id: String, enabled: Boolean) { this@BrightLineViewModelTest.enabled[id] = enabled }
    }
    /**
     * Tracking is on and debug is off. The telemetry listener appends every event, which lets the
     * tests use single() to assert exactly one.
     */
    private val overlay = BrightLineOverlayFactory(
        RuntimeEnvironment.getApplication(), sink, debugEnabled = false, trackingEnabled = MutableStateFlow(true),
        telemetry = object : TelemetryDispatcher {
            override val listener = object : TelemetryDispatcher.TelemetryListener {
                override fun onEvent(event: TelemetryEvent) { telemetry.add(event) }
            }
        },
    ).createOverlay(events, callbacks)

    @After
    fun tearDown() = stopKoin()

    /**
     * A 3 000 ms timeline that the ad break, the ad and the chapter below refer to.
     */
    private val timeline = Timeline("clip", 0, 3_000, null, false, { emptyList() }, {})

    /**
     * The features string is spliced into the timeline JSON, so "" gives an empty features array
     * and "\"BRIGHTLINE\"" gives a one-item array.
     */
    private fun load(features: String) = events.publish(PlaybackStateEvent.PlayableLoadedEvent(
        Playable(listOf(StreamInfo("clip", StreamMode.Vod, MediaRepresentationType.HLS, timelinePayload = """{"durationMs":3000,"features":[$features]}""")), contentId = "v-104"),
        "playback-1",
    ))

    /** The playhead enters the preroll's one ad, whose companion is [companion]. */
    private fun playAd(companion: CompanionAdData) {
        // A preroll break covering 0 to 1 000 ms.
        val adBreak = AdBreak(0, 1_000, timeline, AdBreakData("break-1", AdBreakData.AdBreakType.PREROLL, null))
        val data = LinearAdData(
            "ad-b1", LinearAdData.Type.AD, 1_000,
            object : AdData.BeaconEvents { override val impressions = emptyList<String>() },
            object : AdData.AdSourceMetadata {
                override val adId = "ad-b1"; override val adSource = ""; override val adSystem = ""; override val creativeId = ""
                override val campaignId = ""; override val copyCode = ""; override val creativeName = ""
            },
            clickThrough = "https://ads.example/market-morning", companions = listOf(companion),
        )
        // The ad fills the whole break and is set as its only child, linking break and ad both
        // ways.
        val ad = LinearAd(0, 0, 1_000, adBreak, data).also { adBreak.children = listOf(it) }
        // The playhead at 0 enters the ad's range, which is what makes the overlay act.
        events.publish(RangeChangeEvent(ad, PlayheadData(0, 0, 3_000)))
        // The overlay's view changes are posted to the main looper; idling runs them before the
        // caller checks the view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no TextView shows "BrightLine", which is how the tests tell that the ad is not on
     * screen.
     */
    private fun shownAd(): TextView? {
        val found = ArrayList<View>()
        overlay.getView().findViewsWithText(found, "BrightLine", View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull() as? TextView
    }

    @Test
    fun `the viewer's click on the ad is its conversion and its interaction, and content ends the ad and turns the overlay off`() {
        load(features = "")
        playAd(CompanionAdData("BrightLine", listOf(CompanionAdData.Creative("https://ads.example/brightline/market-morning"))))
        // Entering the ad turns off the four other overlays and turns the BrightLine overlay on;
        // the map holds exactly these five ids.
        assertEquals(mapOf("player_controls" to false, "server_side_ad_overlay" to false, "age_rating_overlay" to false, "ratings-advisory-overlay" to false, "brightline_overlay" to true), enabled)

        // Throws if the ad is not shown, since the click relies on the view found by its text.
        shownAd()!!.performClick()
        val creative = "https://ads.example/brightline/market-morning"
        // The conversion event carries the creative URL in both fields.
        assertEquals(listOf(BrightLineConversionEvent(creative, creative)), streamEvents)
        val interaction = telemetry.single()
        assertEquals("com.ralranex.adtech.brightline.SdkInteraction", interaction.name)
        // The interaction's target is the linear ad's clickThrough, not the companion's creative
        // URL.
        assertEquals("https://ads.example/market-morning", ((interaction.payload as BrightLineTelemetryReporter.BrightLineInteractionEventAttributes).interactionSharedAttributes as InteractionEventAttributesImpl).targetURI)

        // A chapter from 1 000 to 2 000 ms moves the playhead out of the ad and into content.
        events.publish(RangeChangeEvent(Chapter(1_000, 2_000, timeline), PlayheadData(1_000, 0, 3_000)))
        shadowOf(Looper.getMainLooper()).idle()
        // Leaving the ad disables the BrightLine overlay; the other ids keep their last values in
        // the map.
        assertEquals(false, enabled["brightline_overlay"])
        assertEquals(null, shownAd())
        assertFalse(overlay.getView().isShown)
    }

    @Test
    fun `an ad that names no creative is reported unavailable, and a next stream that lists BrightLine among its features shows none`() {
        load(features = "")
        // A companion whose creative URL is empty cannot be shown.
        playAd(CompanionAdData("BrightLine", listOf(CompanionAdData.Creative(""))))
        // It yields one error event with this message and one AdUnavailableError in telemetry.
        assertEquals(BrightLineErrorEvent("The ad names no creative."), streamEvents.single())
        assertEquals("com.ralranex.adtech.brightline.AdUnavailableError", telemetry.single().name)

        // Both records are cleared so the second load is judged on its own.
        streamEvents.clear()
        enabled.clear()
        // The new playable lists BRIGHTLINE among its features, and with the same valid companion
        // the overlay then changes no overlay state and sends no event.
        load(features = "\"BRIGHTLINE\"")
        playAd(CompanionAdData("BrightLine", listOf(CompanionAdData.Creative("https://ads.example/brightline/market-morning"))))
        assertTrue(enabled.isEmpty() && streamEvents.isEmpty())
    }
}
