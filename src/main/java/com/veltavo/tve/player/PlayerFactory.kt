/*
 * Builds a player from PlayerParams. It first stores user preferences when the settings carry
 * them, then builds a config from those preferences, the feature configs and the cellular flag. It
 * then attaches the cast controller, plugins and overlays supplied by injected providers. The
 * stored preferences are shared by createPlayer, buildPlayerConfig and destroy, so createPlayer
 * must set them before the config is built. If the build fails because a player already exists,
 * that player is destroyed and the build is tried once more.
 */
package com.veltavo.tve.player

import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.ExistingPlayerException
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.VideoFallbackConfig
import com.veltavo.player.ui.core.PlayerBuilder
import com.veltavo.tve.domain.usecases.GetPlayerFeatureConfigUseCase
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PlayerUserPreferencesImpl
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PlayerFactory(
    private val playbackInfoResolver: PlaybackInfoResolver,
    private val playerOverlayProvider: PlayerOverlayProvider,
    private val playerPluginProvider: PlayerPluginProvider,
    private val playerCastControllerProvider: PlayerCastControllerProvider,
    private val playerUserAttributesUpdater: PlayerUserAttributesUpdater,
    private val getPlayerFeatureConfigUseCase: GetPlayerFeatureConfigUseCase,

) : PlayerProvider {
    /**
     * Kept across createPlayer calls and replaced only when params carry preference data, so
     * buildPlayerConfig and destroy read whichever value was stored last.
     */
    private var userPreferences: PlayerUserPreferencesImpl? = null
    override fun createPlayer(params: PlayerParams): Player {
        params.playerSettings.userPreferencesData?.let {
            userPreferences = PlayerUserPreferencesImpl(it, playerUserAttributesUpdater)
        }
        // The config is built here, after the preferences step, because buildPlayerConfig reads
        // userPreferences.
        val builder = PlayerBuilder(params.context)
            .setPlayerConfig(buildPlayerConfig(params.playerSettings.streamOverCellular))
            .setPlaybackInfoResolver(playbackInfoResolver)
        // Cast is optional: when the provider returns null, no cast controller is set on the
        // builder.
        playerCastControllerProvider.getCastSenderController(params)?.let { builder.setCastSenderController(it) }
        val playerBuilder = builder.setPlugins(playerPluginProvider.getPlugins(params)).setOverlays(playerOverlayProvider.getOverlays(params))
        // The retry in the catch block is not wrapped, so a second ExistingPlayerException
        // propagates to the caller.
        return try {
            playerBuilder.build(params.playerContainer)
        } catch (ex: ExistingPlayerException) {
            // A previous player is still alive: release it and build again
            ex.player.destroy()
            playerBuilder.build(params.playerContainer)
        }
    }

    override fun destroy() {
        // Does nothing unless some earlier createPlayer call stored preferences.
        userPreferences?.refreshAttributes()
    }

    /**
     * Builds PlayerConfig using the passed parameters and configurations
     */
    private fun buildPlayerConfig(streamOverCellular: Boolean): PlayerConfig {
        val playerConfigBuilder = PlayerConfig.Builder()
        userPreferences?.let { playerConfigBuilder.setUserPreferences(it) }
        // Configs from the use case take priority. The built-in audio and video fallback pair is
        // used only when it returns null, so an empty list from it is still used as is.
        playerConfigBuilder.setFeatureConfigs(getPlayerFeatureConfigUseCase.getPlayerFeatureConfigs() ?: getFeatureConfigs())
        playerConfigBuilder.setStreamOverMobileNetwork(streamOverCellular)
        return playerConfigBuilder.build()
    }

    private fun getFeatureConfigs(): ArrayList<com.veltavo.player.featureconfig.FeatureConfig> {
        val featureConfigs = arrayListOf<FeatureConfig>()
        featureConfigs.add(createAudioTrackFallbackConfig())
        featureConfigs.add(createVideoFallbackConfig())
        return featureConfigs
    }

    private fun createAudioTrackFallbackConfig(): FeatureConfig {
        return FeatureConfig(
            "player_enable_audio_track_fallback",
            "true"
        )
    }

    private fun createVideoFallbackConfig(): FeatureConfig {
        val configurationInformation = VideoFallbackConfig(
            failSafeEnabled = true,
            supportedMimeTypesFallback = listOf("video/avc")
        )
        // With encodeDefaults on, fields left at their default values are also written, so the
        // JSON holds every VideoFallbackConfig field and not just the two set here.
        val json = Json {
            encodeDefaults = true
        }
        // This JSON text becomes the feature value, whereas the audio fallback feature carries the
        // plain string "true".
        val jsonString = json.encodeToString(configurationInformation)
        return FeatureConfig(
            "player_config_video_fallback",
            jsonString
        )
    }
}
