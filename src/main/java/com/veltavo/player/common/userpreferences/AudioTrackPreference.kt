package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track
import kotlinx.serialization.Serializable

/**
 * Preferences for selecting audio tracks.
 *
 * @property languages A list of ISO 639 language codes in order of preference.
 * @property role The role of the audio track to prefer.
 * @property additionalProperties Additional key-value properties of the preference.
 */

@Serializable
class AudioTrackPreference(
    val languages: List<String> = listOf(),
    val role: Track.AudioTrackRole = Track.AudioTrackRole.ORIGINAL,
    val additionalProperties: Map<String, String> = mapOf(),
) {

    /**
     * Compares all three properties by value; languages order matters, so the same codes in
     * another order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioTrackPreference) return false

        if (languages != other.languages) return false
        if (role != other.role) return false
        if (additionalProperties != other.additionalProperties) return false

        return true
    }

    /**
     * Hashes the same properties equals compares, so equal preferences hash alike; change both
     * together when adding a property.
     */
    override fun hashCode(): Int {
        var result = languages.hashCode()
        result = 31 * result + role.hashCode()
        result = 31 * result + additionalProperties.hashCode()
        return result
    }

    /**
     * Evaluates if the role selection fulfills the accessibility perspective criteria.
     *
     * @return `true` when the role is [Track.AudioTrackRole.DESCRIPTIVE_AUDIO],
     *         otherwise `false`.
     */
    fun isAccessibilityPreferred(): Boolean {
        // Role defaults to ORIGINAL, so a default preference returns false.
        return role == Track.AudioTrackRole.DESCRIPTIVE_AUDIO
    }

    override fun toString(): String {
        return "AudioTrackPreference(" +
                "languages=$languages, " +
                "role=$role, " +
                "additionalProperties=$additionalProperties)"
    }
}
