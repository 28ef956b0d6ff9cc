package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track

/** The user's audio and caption choices, as the player starts with them and saves them. */
interface PlayerUserPreferences {
    val currentUserPreference: PlayerUserPreferencesData

    fun updateAudioTrackPreference(track: Track.AudioTrack)

    /** A null track: captions turned off. */
    fun updateTextTrackPreference(track: Track.TextTrack?)
}

/** The tracks the user prefers, and whether playback starts by itself and muted. */
data class PlayerUserPreferencesData(
    val audio: AudioTrackPreference?,
    val text: TextTrackPreference?,
    val video: Any? = null,
    val autoPlay: Boolean = true,
    val isMuted: Boolean = false,
)
