/*
 * Builds a real player with PlayerFactory against a stub server and checks the error view its
 * ErrorOverlay shows when the stream cannot play. play first launches the splash and waits for a
 * loaded config, because the factory's use cases take their dependencies from Koin. It then hosts
 * the player in a bare FragmentActivity with a resolver that returns one VOD stream at the given
 * server path. Playback-state events are collected in events, provider-link callbacks are counted
 * in providerLinks, and tracked events are read from DiscoveryEventTracker's pending events. The
 * three tests cover the OK action, the retry action and the provider-link action.
 */
package com.veltavo.tve.ui.components.views

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.Host
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.domain.usecases.GetPlayerFeatureConfigUseCase
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEvent
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.player.PlayerFactory
import com.veltavo.tve.player.PlayerOverlayProvider
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.model.PlayerSettings
import com.veltavo.tve.player.overlay.error.ErrorOverlay
import com.veltavo.tve.player.overlay.error.ErrorOverlayConfig
import com.veltavo.tve.player.overlay.error.ErrorOverlayOptions
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.ui.components.utils.ErrorPostfixType
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import java.util.concurrent.CopyOnWriteArrayList

/** The player's error view, shown by the error overlay of a player whose stream fails. */
@RunWith(RobolectricTestRunner::class)
class TVPlayerErrorViewTest {
    private val server = ApiStubServer().start()
    /**
     * Filled from the player's playback-state subscription. The retry test counts its loaded
     * events.
     */
    private val events = CopyOnWriteArrayList<PlaybackStateEvent>()
    /**
     * Incremented by the overlay's provider-link callback. Only the third test expects it to
     * change.
     */
    private var providerLinks = 0
    private lateinit var activity: FragmentActivity

    @After
    fun tearDown() = Host.stop(server)

    private fun play(path: String, retry: Boolean): Pair<Player, TVPlayerErrorView> {
        Host.launchSplash(server)
        val koin = GlobalContext.get()
        Host.runUntil { koin.get<GetConfigUseCase>().getConfig() != null }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val resolver = object : PlaybackInfoResolver {
            // Every load, a retry included, resolves to this same single stream, so a failing path
            // keeps failing.
            override fun resolve(contentMetadata: ContentMetadata) =
                Single.just(Playable(listOf(StreamInfo("${server.baseUrl}$path", StreamMode.Vod, MediaRepresentationType.OTHER))))
        }
        val overlays = object : PlayerOverlayProvider {
            override fun getOverlays(params: PlayerParams) = listOf(
                ErrorOverlay(params.context, { providerLinks++ }, ErrorOverlayConfig("atve_error_overlay", 21, ErrorOverlayOptions(), retry)))
        }
        val factory = PlayerFactory(resolver, overlays, { emptyList() }, { null },
            PlayerUserAttributesUpdater(koin.get()), GetPlayerFeatureConfigUseCase(koin.get()))
        val params = PlayerParams(activity, container, PlayerSettings(null, false), false, {}, {}, { _, _ -> }, {})
        val player = factory.createPlayer(params)
        player.events.playbackStateEventsObservable.subscribe { events += it }
        player.load(ContentMetadata("clip"))
        // Index 1 expects the error view to be the container's second child once the player is
        // loaded.
        val view = container.getChildAt(1) as TVPlayerErrorView
        // Polls in 20 ms steps until the overlay has shown the view, which means the stream has
        // failed.
        Host.runUntil(stepMillis = 20) { view.visibility == View.VISIBLE }
        return player to view
    }

    private fun tracked() = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()

    @Test
    fun `a refused stream shows the network error, and its OK closes the player with the click tracked`() {
        // The missing media file is expected to fail as a network error. The title is then hidden,
        // and the code reads network.error.
        val (_, view) = play("/media/missing.wav", retry = true)
        with(view.binding) {
            assertEquals(View.GONE, errorTitle.visibility)
            assertEquals(activity.getString(com.travelchannel.watcher.R.string.player_network_error_message), errorMessage.text)
            assertEquals("Error code: network.error", errorCodeText.text)
            assertEquals("OK", btnErrorAction.text)
            assertEquals("www.travelchannel.com/help", needHelpLinkTxt.text)
            // Showing the view alone tracks a browse event for the player-error-page screen and an
            // error event tagged NETWORKCONNECTION, before any click.
            assertTrue(tracked().any { it is BrowseEvent && it.screenName == "player-error-page" })
            assertTrue(tracked().any { it is ErrorEvent && it.postfixType == ErrorPostfixType.NETWORKCONNECTION })
            btnErrorAction.performClick()
        }
        // The OK click is tracked as ok from the error page and finishes the hosting activity.
        assertTrue(tracked().contains(ClickEvent("ok", fromErrorPage = true)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `another failure offers a retry, tracked only on its click, that loads the video again`() {
        // This path fails in a way other than the network error, so the action reads Try Again.
        val (_, view) = play("/segments/script/tve", retry = true)
        assertEquals("Try Again", view.binding.btnErrorAction.text)
        assertTrue(tracked().none { it is ClickEvent })
        // Loads are counted before the click, so the wait below needs a new PlayableLoadedEvent
        // and not the first one.
        val loads = events.count { it is PlaybackStateEvent.PlayableLoadedEvent }
        view.binding.btnErrorAction.performClick()
        // The retry click is tracked with the name none.
        assertTrue(tracked().contains(ClickEvent("none", fromErrorPage = true)))
        // Hidden at once: the reload fails again, and shows the view again.
        assertEquals(View.GONE, view.visibility)
        Host.runUntil(stepMillis = 20) { events.count { it is PlaybackStateEvent.PlayableLoadedEvent } > loads }
    }

    @Test
    fun `a user with a session but without the video's entitlement links a TV provider through the screen`() {
        val (_, view) = play("/media/missing.wav", retry = false)
        // showError is called directly with true and a code string. With retry off, the action
        // becomes Link TV Provider.
        view.showError(true, "10000")
        with(view.binding) {
            assertEquals("Link TV Provider", btnErrorAction.text)
            assertEquals(View.VISIBLE, btnErrorAction.visibility)
            btnErrorAction.performClick()
            // Clicking the link action hides the help link.
            assertEquals(View.GONE, needHelpLinkTxt.visibility)
        }
        // One click must give exactly one provider-link callback.
        assertEquals(1, providerLinks)
        assertTrue(tracked().contains(ClickEvent("link-tv-provider", fromErrorPage = true)))
    }
}
