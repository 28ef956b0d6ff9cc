/*
 * Serializable up-next state whose fields, except the required visibility flag, all default to
 * null.
 */
package com.veltavo.player.cast.data

import kotlinx.serialization.Serializable

@Serializable
data class CastUpNextData(
    private val visibility: Boolean,
    private val label: String? = null,
    private val contentMetadataInfo: ContentMetadataInfo? = null,
    private val timerDurationMs: Double? = null
)
