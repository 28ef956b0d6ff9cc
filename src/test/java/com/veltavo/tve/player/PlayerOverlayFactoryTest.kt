/*
 * Builds players through PlayerFactory with PlayerOverlayFactory's overlays, plus an AdSdk that
 * adds one empty ad overlay. It plays clips from ApiStubServer and drives the overlay views the
 * way a remote would. play builds the factory once per test and reuses it; each call gets a new
 * activity and container and subscribes a collector to the player's playback-state events. The
 * tests wait on and check the collected events, the skip and auto-play-cancel callbacks, the
 * container's views, and the track selector in Koin's PLAYER_SESSION scope.
 */
package com.veltavo.tve.player

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.FragmentActivity
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.travelchannel.watcher.R
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.luna.data.models.ContentItem
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import com.veltavo.tve.domain.usecases.GetPlayerFeatureConfigUseCase
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.model.PlayerSettings
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import com.veltavo.tve.ui.components.views.CustomVideoControllerView
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.ApiStubServer
import java.util.concurrent.CopyOnWriteArrayList

/** A player built by the app's factory with PlayerOverlayFactory's overlays over the stand-in's clip. */
@RunWith(RobolectricTestRunner::class)
class PlayerOverlayFactoryTest {
    private val server = ApiStubServer().start()
    /**
     * A CopyOnWriteArrayList lets the test thread iterate and drop from the list while the
     * subscription appends from other threads.
     */
    private val events = CopyOnWriteArrayList<PlaybackStateEvent>()
    /**
     * Each entry pairs whether the skip came from a user click with the id of the item skipped to.
     */
    private val skips = mutableListOf<Pair<Boolean, String>>()
    private val autoPlayCancels = mutableListOf<Boolean>()
    /**
     * This overlay sits in the ADS layer at priority 0 with an empty view, so its place among the
     * container's children can be checked by identity.
     */
    private val adOverlay = object : PlayerOverlay {
        private val view = FrameLayout(org.robolectric.RuntimeEnvironment.getApplication())
        override fun getId() = "ad_overlay"
        override fun getView(): ViewGroup = view
        override fun getLayer() = OverlayLayer.ADS
        override fun getPriority() = 0
        override fun release() = Unit
    }
    private val upNext = UpNextContentMetaDataProvider()
    private val metaData = MetaDataRepository()
    private lateinit var container: ViewGroup

    @After
    fun tearDown() = Host.stop(server)

    private lateinit var factory: PlayerFactory
    private var clip = "travel-clip.wav"
    private var periods: List<StreamInfo.Period>? = null

    /**
     * Only the first call builds the factory. Its resolver reads clip and periods each time it
     * resolves, so a test must set them before loading; the ad SDK and the overlay factory then
     * stay the same for every later player.
     */
    private fun play(isLive: Boolean = false, preferences: PlayerUserPreferencesData? = null): Player {
        val koin = GlobalContext.get()
        if (!::factory.isInitialized) {
            val resolver = object : PlaybackInfoResolver {
                override fun resolve(contentMetadata: ContentMetadata) = Single.just(
                    Playable(listOf(StreamInfo("${server.baseUrl}/media/$clip", StreamMode.Vod, MediaRepresentationType.OTHER, periods = periods))))
            }
            val adSdk = object : AdSdk {
                override val plugins = emptyList<com.veltavo.player.common.plugin.PlayerPlugin>()
                override val overlays = listOf<PlayerOverlay>(adOverlay)
                // The stream resolver is a Mockito mock, so any call on it returns default values.
                override val streamResolver = mock(com.veltavo.adtech.sdk.defaultsdk.StreamUrlResolver::class.java)
            }
            factory = PlayerFactory(resolver, PlayerOverlayFactory(upNext, adSdk, metaData, koin.get()), { emptyList() }, { null },
                PlayerUserAttributesUpdater(koin.get()), GetPlayerFeatureConfigUseCase(koin.get()))
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        container = FrameLayout(activity).also(activity::setContentView)
        // The last two callbacks record skips as click-and-id pairs and record auto-play cancels;
        // streamOverCellular is false here.
        val params = PlayerParams(activity, container, PlayerSettings(preferences, false), isLive, {}, {},
            { userClick, item -> skips += userClick to item.id }, { autoPlayCancels += it })
        return factory.createPlayer(params).also { player ->
            player.events.playbackStateEventsObservable.subscribe { events += it }
        }
    }

    /**
     * Polls every 20 ms until any collected event is of type T. An event collected before the call
     * also satisfies it.
     */
    private inline fun <reified T : PlaybackStateEvent> await() = Host.runUntil(stepMillis = 20) { events.any { it is T } }

    @Test
    fun `a video gets the controls, track choice, error, names, the ad SDK's and the up-next overlays, a live one no up-next`() {
        play()
        // The video's view, then the seven overlays: by layer, and in a layer by priority.
        assertEquals(8, container.childCount)
        // Index 1 holding the ad overlay and index 3 holding the controller view pin where these
        // layers fall in the order.
        assertEquals(adOverlay.getView(), container.getChildAt(1))
        assertEquals(R.id.lunaVideoContainer, container.getChildAt(3).id)
        // A second play sets a new container, so the count below is for the live player only: two
        // children fewer than the video's eight.
        play(isLive = true)
        assertEquals(6, container.childCount)
    }

    @Test
    fun `the controls pause and play, and step ten seconds back or on from where they stand`() {
        val player = play()
        metaData.setMetaData("Desert Roads", "Travel Diaries")
        player.load(ContentMetadata("clip"))
        val play = container.findViewById<TextView>(R.id.player_play)
        // The button reads Pause once playback has started, so the click below is a pause.
        Host.runUntil(stepMillis = 20) { play.text == "Pause" }
        play.performClick()
        await<PlaybackStateEvent.PlaybackPausedEvent>()
        assertEquals("Play", play.text)
        assertEquals("Desert Roads", container.findViewById<TextView>(R.id.textview_player_meta_data_video_name).text)

        // The controls step on their own thread while the key is held: a busy host may let them
        // take more than one step before the release.
        val forward = pressAndAwaitSeek(R.id.player_fast_forward, KeyEvent.KEYCODE_DPAD_RIGHT, "1:05") - 65_000
        assertTrue("$forward", forward > 0 && forward % 10_000 == 0L)
        // Starting from 0:30, one back step seeks to 20 000 ms, so back is -10 000.
        val back = pressAndAwaitSeek(R.id.player_rewind, KeyEvent.KEYCODE_DPAD_LEFT, "0:30") - 30_000
        assertTrue("$back", back < 0 && back % 10_000 == 0L)
    }

    /**
     * Shows the position (of 1:35) that the controls step from, once the progress the player posted
     * earlier has shown; focuses a seek control, presses and releases its key, and gives the
     * position of the seek that follows.
     */
    private fun pressAndAwaitSeek(controlId: Int, keyCode: Int, from: String): Long {
        // Running pending main-looper work first lets earlier progress posts land before the texts
        // are overwritten, so they cannot replace the position set here.
        shadowOf(Looper.getMainLooper()).idle()
        container.findViewById<TextView>(R.id.player_position).text = from
        container.findViewById<TextView>(R.id.player_duration).text = "1:35"
        val control = container.findViewById<View>(controlId)
        // Only events after this index count as caused by the key press.
        val before = events.size
        control.requestFocus()
        control.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        control.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        // Waits for a seek request among the new events, then returns the position of the first
        // one found.
        Host.runUntil(stepMillis = 20) { events.drop(before).any { it is PlaybackStateEvent.SeekRequestedEvent } }
        return events.drop(before).filterIsInstance<PlaybackStateEvent.SeekRequestedEvent>().first().seekPosition
    }

    @Test
    fun `at the end the up-next card shows the next video, and a click on it skips to it`() {
        // The up-next content is set before play, so the card has an item to show when the clip
        // completes.
        upNext.setUpNextContent(ContentItem("v-102", "Desert Roads"))
        val player = play()
        player.load(ContentMetadata("clip"))
        await<PlaybackStateEvent.PlaybackCompletedEvent>()
        Host.runUntil { container.findViewById<View>(R.id.player_up_next_card).isShown }
        assertEquals("Desert Roads", container.findViewById<TextView>(R.id.player_up_next_name).text)
        // Completion has already caused one automatic skip, recorded with userClick false; the
        // click below adds a second entry with true.
        assertEquals(listOf(false to "v-102"), skips)
        container.findViewById<View>(R.id.player_up_next_card).performClick()
        assertEquals(listOf(false to "v-102", true to "v-102"), skips)
        // By this point two auto-play-cancel callbacks have been recorded, both with false.
        assertEquals(listOf(false, false), autoPlayCancels)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun `on a tablet a long press of left or right on the controls moves the focus to the time bar`() {
        play()
        val controls = container.findViewById<CustomVideoControllerView>(R.id.lunaVideoContainer)
        controls.focusPlayButton()
        // This constructor's last argument is the repeat count; 1 makes it a repeated key-down,
        // which is the long press.
        controls.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1))
        assertTrue(container.findViewById<View>(R.id.player_progress_bar).isFocused)
    }

    @Test
    fun `the track choice lists the stream's audio and captions, and each choice goes to the player and the user's preferences`() {
        clip = "travel-tracks.mkv"
        play(preferences = PlayerUserPreferencesData(null, null)).load(ContentMetadata("clip"))
        // The captions row is found through its Off button; the button's grandparent holds both
        // rows, which is why choices climbs two levels.
        fun off() = container.allViews.filterIsInstance<Button>().firstOrNull { it.text == "Off" }
        Host.runUntil(stepMillis = 20) { off() != null }
        fun choices() = (off()!!.parent.parent as ViewGroup).allViews.filterIsInstance<Button>().toList()
        // Audio: one button a language. Captions: off, then one a track (the French ones are forced).
        assertEquals(listOf("English", "French", "Off", "English", "French"), choices().map { it.text })
        val trackSelector = GlobalContext.get().getScope(PLAYER_SESSION).get<DefaultTrackSelector>()

        choices()[1].performClick()
        assertEquals(listOf("fr"), trackSelector.parameters.preferredAudioLanguages)
        choices()[3].performClick()
        assertEquals(listOf("en"), trackSelector.parameters.preferredTextLanguages)
        // isSelected is read for Off, English and French in the captions row: only English is
        // selected after choosing it, and only Off after choosing Off.
        assertEquals(listOf(false, true, false), choices().drop(2).map { it.isSelected })
        choices()[2].performClick()
        assertEquals(listOf(true, false, false), choices().drop(2).map { it.isSelected })

        // destroy saves the last choices, which are French audio and captions turned off.
        factory.destroy()
        val saved = PlayerUserAttributesUpdater(GlobalContext.get().get()).attributes()
        assertEquals("fr" to false, saved.audioLanguage to saved.captionsEnabled)
    }

    @Test
    fun `a user's preferred audio language is picked from the stream's tracks at the start, and its forced subtitles follow`() {
        clip = "travel-tracks.mkv"
        // de comes first, but the stream's audio is English and French only, so fr, the next
        // preferred language, is picked.
        val preferences = PlayerUserPreferencesData(AudioTrackPreference(listOf("de", "fr")), TextTrackPreference(listOf("en")))
        play(preferences = preferences).load(ContentMetadata("clip"))
        val trackSelector = GlobalContext.get().getScope(PLAYER_SESSION).get<DefaultTrackSelector>()
        // Waits until some text language has been set, and only then checks both audio and text.
        Host.runUntil(stepMillis = 20) { trackSelector.parameters.preferredTextLanguages.isNotEmpty() }
        assertEquals(listOf("fr"), trackSelector.parameters.preferredAudioLanguages)
        // Captions are off, yet the forced French subtitles come with the French audio.
        assertEquals(listOf("fr"), trackSelector.parameters.preferredTextLanguages)
    }

    @Test
    fun `a stream's period names its audio tracks, drops those the player lacks, and its default audio is picked`() {
        clip = "travel-tracks.mkv"
        val audio = listOf("en" to "English (original)", "fr" to "Français", "de" to "Deutsch")
            .map { (language, name) -> StreamInfo.Period.Track.Audio("program", language, name) }
        // The period names three audio tracks and defaults to fr. The stream has no German track,
        // so the Deutsch entry is expected to be dropped from the row.
        periods = listOf(StreamInfo.Period("content", StreamInfo.Period.Track.DefaultAudio("program", "fr"), null, 0, 60_000, audio))
        play(preferences = PlayerUserPreferencesData(null, null)).load(ContentMetadata("clip"))
        fun off() = container.allViews.filterIsInstance<Button>().firstOrNull { it.text == "Off" }
        Host.runUntil(stepMillis = 20) { off() != null }
        // Child 0 of the rows' container is the audio row.
        val audioRow = (off()!!.parent.parent as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("English (original)", "Français"), audioRow.allViews.filterIsInstance<Button>().map { it.text }.toList())
        val trackSelector = GlobalContext.get().getScope(PLAYER_SESSION).get<DefaultTrackSelector>()
        assertEquals(listOf("fr"), trackSelector.parameters.preferredAudioLanguages)
    }
}
