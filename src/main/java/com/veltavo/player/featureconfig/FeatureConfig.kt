package com.veltavo.player.featureconfig

import com.veltavo.player.config.PlayerConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One of the player's features, set by name to a value: a flag, or a JSON document. */
data class FeatureConfig(val name: String, val value: String) {
    /** The error recovery's settings: whether it is on, and the error codes that it may recover from by switching the stream. */
    @Serializable
    data class RecoveryConfig(val enabled: Boolean = false, val recoverableErrorCodes: List<Int> = emptyList()) {
        fun isEnabled() = enabled
    }

    /** The recovery features of the built player config. */
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun isFallbackRecoveryEnabled() = PlayerConfig.isFeatureEnabled("player_enable_fallback_recovery")

        fun isStopRecoveryEnabled() = PlayerConfig.isFeatureEnabled("player_enable_stop_recovery")

        /** From the JSON feature "player_config_error_recovery"; off when it is missing or malformed. */
        val recoveryConfig: RecoveryConfig
            get() = PlayerConfig.featureValue("player_config_error_recovery")
                ?.let { runCatching { json.decodeFromString<RecoveryConfig>(it) }.getOrNull() } ?: RecoveryConfig()

        fun isErrorCodeRecoverable(errorCode: Int) = recoveryConfig.let { it.isEnabled() && errorCode in it.recoverableErrorCodes }
    }
}
