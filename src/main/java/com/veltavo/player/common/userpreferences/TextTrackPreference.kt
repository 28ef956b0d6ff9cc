package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track
import kotlinx.serialization.Serializable

/**
 * Preferences for selecting text tracks.
 *
 * @property languages A list of ISO 639 language codes in order of preference.
 * @property role The role of the text track to prefer.
 * @property enabled Whether text is enabled by default.
 * @property additionalProperties Additional key-value properties of the preference.
 */
@Serializable
data class TextTrackPreference(
    val languages: List<String> = listOf(),
    val role: Track.TextTrackRole = Track.TextTrackRole.CLOSED_CAPTION,
    val enabled: Boolean = false,
    val additionalProperties: Map<String, String> = mapOf(),
) {

    /**
     * Evaluates if the role selection fulfills the accessibility perspective criteria.
     *
     * @return `true` when the role is [Track.TextTrackRole.CLOSED_CAPTION],
     *         otherwise `false`.
     */
    fun isAccessibilityPreferred(): Boolean {
        // Role defaults to CLOSED_CAPTION, so a default preference returns true although enabled
        // defaults to false; enabled is not checked here.
        return role == Track.TextTrackRole.CLOSED_CAPTION
    }
}
