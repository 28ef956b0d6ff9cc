/*
 * Writes the player's track choices back as user attributes through PlayerUserAttributesUpdater,
 * and exposes unchanged the preference data it was built with.
 */
package com.veltavo.tve.player.userpreferences

import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.Track
import com.veltavo.tve.extensions.toTextStyleOption

class PlayerUserPreferencesImpl(
    override val currentUserPreference: PlayerUserPreferencesData,
    private val playerUserAttributesUpdater: PlayerUserAttributesUpdater
): PlayerUserPreferences {

    fun refreshAttributes() {
        playerUserAttributesUpdater.refresh()
    }

    override fun updateAudioTrackPreference(track: Track.AudioTrack) {
        playerUserAttributesUpdater.updateAudioLanguage(track.language)
    }

    override fun updateTextTrackPreference(track: Track.TextTrack?) {
        // Turning captions off only clears the enabled flag and leaves the saved text language and
        // style as they were; choosing a track saves its language and style before captions are
        // enabled.
        if (null == track) {
            playerUserAttributesUpdater.updateCaptionsEnabled(false)
        } else {
            playerUserAttributesUpdater.updateTextTrack(track.language, track.toTextStyleOption().value)
            playerUserAttributesUpdater.updateCaptionsEnabled(true)
        }
    }
}
