/*
 * Holds the player's settings, which are created only through Builder and then read back through
 * companion functions. Builder.build creates the config, stores it as the current one and marks it
 * initialized, so every lookup reads the config built last. Before any build, the lookups see an
 * empty feature list: featureValue returns null and isFeatureEnabled returns false.
 */
package com.veltavo.player.config

import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.utils.log.Logger
import com.veltavo.player.SafeZoneConfig
import io.reactivex.Observable

/**
 * The private constructor leaves Builder.build as the only way to create a config, so each config
 * made is also the stored one.
 */
class PlayerConfig private constructor(
    val userPreferences: PlayerUserPreferences?,
    val featureConfigs: List<FeatureConfig>,
    val castConnectionMetadata: CastConnectionMetadata?,
    val isStreamOverMobileNetwork: Boolean,
    val isOfflinePlayback: Boolean,
    val supportedUiMode: SupportedUiMode,
    val liveStreamTargetOffsetMs: Long?,
    val isAllowMediaSessionCreation: Boolean,
    val safeZoneConfigObservable: Observable<SafeZoneConfig>?
) {
    /**
     * By default, mobile-network streaming and media session creation are on, offline playback is
     * off and there are no features. Only three fields have setters; the others come from
     * constructor arguments.
     */
    data class Builder(
        private var userPreferences: PlayerUserPreferences? = null,
        private var featureConfigs: List<FeatureConfig> = listOf(),
        private var castConnectionMetadata: CastConnectionMetadata? = null,
        private var streamOverMobileNetwork: Boolean = true,
        private var isOfflinePlayback: Boolean = false,
        private var supportedUiMode: SupportedUiMode = SupportedUiMode.FULLSCREEN_LANDSCAPE_AND_LANDSCAPE_AND_PORTRAIT,
        private var liveStreamTargetOffsetMs: Long? = null,
        private var allowMediaSessionCreation: Boolean = true,
        private var safeZoneConfigObservable: Observable<SafeZoneConfig>? = null,
    ) {

        /**
         * Each call creates a new config and replaces the stored one, so a later build changes
         * what every lookup returns.
         */
        fun build() = PlayerConfig(
            userPreferences = userPreferences,
            featureConfigs = featureConfigs,
            castConnectionMetadata = castConnectionMetadata,
            isStreamOverMobileNetwork = streamOverMobileNetwork,
            isOfflinePlayback = isOfflinePlayback,
            supportedUiMode = supportedUiMode,
            liveStreamTargetOffsetMs = liveStreamTargetOffsetMs,
            isAllowMediaSessionCreation = allowMediaSessionCreation,
            safeZoneConfigObservable = safeZoneConfigObservable
        ).also {
            current = it
            initialized = true
        }

        /**
         * Setters return the builder through apply so calls chain, as in
         * Builder().setStreamOverMobileNetwork(false).build().
         */
        fun setFeatureConfigs(featureConfigs: List<FeatureConfig>) = apply {
            this.featureConfigs = featureConfigs
            Logger.log("FeatureConfigs set in PlayerConfig = $featureConfigs")
        }

        fun setStreamOverMobileNetwork(streamOverMobileNetwork: Boolean) = apply {
            this.streamOverMobileNetwork = streamOverMobileNetwork
        }

        fun setUserPreferences(userPreferences: PlayerUserPreferences) = apply {
            this.userPreferences = userPreferences
        }
    }

    /**
     * If a name appears twice, featureValue takes the first entry, while isFeatureEnabled is true
     * when any entry says "true". The match is exact, so "TRUE" counts as off.
     */
    companion object {
        /** Whether a config is built for the player; the player's destroy clears it. */
        var initialized = false
        private var current: PlayerConfig? = null

        /** The value that the built config gives the feature of that name, if any. */
        fun featureValue(name: String) = current?.featureConfigs.orEmpty().firstOrNull { it.name == name }?.value

        /** Whether the built config sets the feature of that name to "true". */
        fun isFeatureEnabled(name: String) = current?.featureConfigs.orEmpty().any { it.name == name && it.value == "true" }

        /** The feature that stops timeline updates for on-demand streams, set by name to "true". */
        fun isVodTimelineUpdateDisabled() = isFeatureEnabled("player_disable_vod_timeline_update")
    }
}
