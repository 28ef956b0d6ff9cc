/*
 * Builds PlayerFactory instances from the dependencies Koin holds once the splash has loaded the
 * config. The first test checks that a second player is a new instance and that the session's
 * PlayerConfig carries fallback feature configs and mobile-network streaming. The second checks
 * that audio and caption choices made on the player's preferences are written back as
 * PlayerUserAttributes when the factory is destroyed. Each PlayerParams comes with its own freshly
 * set-up FragmentActivity and content container. PlayerConfig is read from Koin's PLAYER_SESSION
 * scope.
 */
package com.veltavo.tve.player

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.veltavo.luna.data.models.PlayerUserAttributes
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.tracks.Track
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.domain.usecases.GetPlayerFeatureConfigUseCase
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.model.PlayerSettings
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PlayerUserPreferencesMapper
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class PlayerFactoryTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Launching the splash starts the app's Koin graph and its config load. The factory is built
     * only after getConfig returns non-null, so the config has been loaded first.
     */
    private fun factory(): PlayerFactory {
        Host.launchSplash(server)
        val koin = GlobalContext.get()
        Host.runUntil { koin.get<GetConfigUseCase>().getConfig() != null }
        // Every content resolves to one VOD stream of the server's WAV clip.
        val resolver = object : PlaybackInfoResolver {
            override fun resolve(contentMetadata: ContentMetadata) = Single.just(
                Playable(listOf(StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER)))
            )
        }
        return PlayerFactory(
            resolver, object : PlayerOverlayProvider { override fun getOverlays(params: PlayerParams) = emptyList<Nothing>() },
            { emptyList() }, { null }, PlayerUserAttributesUpdater(koin.get()), GetPlayerFeatureConfigUseCase(koin.get()),
        )
    }

    private fun params(attributes: PlayerUserAttributes?): PlayerParams {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        // Null attributes give null preferences, so the player starts with no saved track choices.
        val preferences = attributes?.let { PlayerUserPreferencesMapper().toPlayerUserPreferencesData(it) }
        // streamOverCellular is true here, which the first test reads back as
        // isStreamOverMobileNetwork.
        return PlayerParams(activity, container, PlayerSettings(preferences, streamOverCellular = true), false, {}, {}, { _, _ -> }, {})
    }

    private fun config() = GlobalContext.get().getScope(PLAYER_SESSION).get<PlayerConfig>()

    @Test
    fun `a second player replaces a live one, with the config's fallbacks when it turns no player feature on`() {
        val factory = factory()
        val first = factory.createPlayer(params(null))
        val second = factory.createPlayer(params(null))
        assertNotSame(first, second)
        // The expected pairs are compared as an ordered list, so both the entries and their order
        // must match.
        assertEquals(
            listOf("player_enable_audio_track_fallback" to "true",
                "player_config_video_fallback" to """{"failSafeEnabled":true,"supportedMimeTypesFallback":["video/avc"]}"""),
            config().featureConfigs.map { it.name to it.value },
        )
        assertTrue(config().isStreamOverMobileNetwork)
    }

    @Test
    fun `the player's audio and caption choices are saved when it ends, and the next player starts with them`() {
        val factory = factory()
        factory.createPlayer(params(PlayerUserAttributes(audioLanguage = "en")))
        val preferences = config().userPreferences!!
        preferences.updateAudioTrackPreference(Track.AudioTrack("fr", "Français", Track.AudioTrackRole.ORIGINAL))
        preferences.updateTextTrackPreference(
            Track.TextTrack("de", "Deutsch", Track.TextTrackRole.SUBTITLE, mapOf("textStyle" to "large")))
        // A fresh updater reads what is stored. Before destroy this is still the default
        // PlayerUserAttributes, so the choices above have not been saved yet.
        val updater = PlayerUserAttributesUpdater(GlobalContext.get().get())
        assertEquals(PlayerUserAttributes(), updater.attributes())
        // destroy saves the current choices. The audio is fr, the captions are de with the large
        // style taken from the text track's properties, and captionsEnabled is true.
        factory.destroy()
        val saved = updater.attributes()
        assertEquals(PlayerUserAttributes("fr", "de", "large", captionsEnabled = true), saved)

        // Mapping the saved attributes back gives the next player's preferences: the caption
        // language as a one-item list and the text style as an additional property.
        val next = PlayerUserPreferencesMapper().toPlayerUserPreferencesData(saved)
        assertEquals(listOf("de"), next.text!!.languages)
        assertEquals(mapOf("textStyle" to "large"), next.text!!.additionalProperties)
        // Clearing the text track and destroying the factory again saves captionsEnabled as false.
        preferences.updateTextTrackPreference(null)
        factory.destroy()
        assertEquals(false, updater.attributes().captionsEnabled)
    }
}
