package com.veltavo.player.featureconfig

import kotlinx.serialization.Serializable

/** The video formats that playback falls back to when the stream's own fail. */
@Serializable
data class VideoFallbackConfig(
    val failSafeEnabled: Boolean = false,
    val supportedMimeTypesFallback: List<String> = emptyList(),
)
