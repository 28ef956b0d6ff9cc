/*
 * Serializable text track description for cast custom messages.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

/**
 * Only language and role must be present; absent fields default to null or empty.
 */
@Serializable
internal data class CustomMessageTextTrack(
    val language: String,
    val label: String? = null,
    val displayName: String? = null,
    val role: String,
    val additionalProperties: Map<String, String> = emptyMap(),
    private val format: String? = null
)
