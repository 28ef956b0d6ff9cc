package com.veltavo.player.remoteconfig

import com.veltavo.player.config.PlayerConfig

/** The switches that the app's remote config sets for the player, as its player features. */
class RemoteConfigManager {
    val config = RemoteConfig()

    class RemoteConfig {
        fun isRendererRecoveryEnabled() = PlayerConfig.isFeatureEnabled("player_enable_renderer_recovery")

        fun isCodecRecoveryEnabled() = PlayerConfig.isFeatureEnabled("player_enable_codec_recovery")

        fun isMissingCodecRecoveryEnabled() = PlayerConfig.isFeatureEnabled("player_enable_missing_codec_recovery")
    }
}
