package com.veltavo.player.pref

import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.tracks.Track
import io.reactivex.Single

/** The user's preferences that a load starts with, read from the app's preferences and kept for the cast session. */
class PlayerUserPreferenceManager(private val userPreferences: PlayerUserPreferences?) {
    private var cached: PlayerUserPreferencesData? = null

    private var periodsAvailable = false

    private val periodDefaults = mutableMapOf<Track.TrackKind, Track?>()

    fun loadDefaultsFromUserPreferences(): Single<PlayerUserPreferencesData> =
        Single.fromCallable { userPreferences?.currentUserPreference ?: PlayerUserPreferencesData(null, null) }
            .doOnSuccess { cached = it }

    fun cachedPreferences(): PlayerUserPreferencesData? = cached

    /** What the user chose, without the period's defaults. */
    private fun saved(): PlayerUserPreferencesData = cached ?: userPreferences?.currentUserPreference ?: PlayerUserPreferencesData(null, null)

    /**
     * The user's choices. In a stream with periods, a kind of track whose language the user never
     * chose follows the current period's default track.
     */
    val preferences: PlayerUserPreferencesData
        get() {
            val saved = saved()
            if (!periodsAvailable) return saved
            val audioDefault = periodDefaults[Track.TrackKind.AUDIO] as? Track.AudioTrack
            val textDefault = periodDefaults[Track.TrackKind.CAPTION] as? Track.TextTrack
            return saved.copy(
                audio = saved.audio?.takeIf { it.languages.isNotEmpty() }
                    ?: audioDefault?.let { AudioTrackPreference(listOf(it.language), it.role, it.properties) } ?: saved.audio,
                text = saved.text?.takeIf { it.languages.isNotEmpty() }
                    ?: textDefault?.let { TextTrackPreference(listOf(it.language), it.role, saved.text?.enabled ?: false) } ?: saved.text,
            )
        }

    fun setPeriodsAvailable(available: Boolean) {
        periodsAvailable = available
    }

    /** The current period's default track of [type], or none. */
    fun savePreferredTrack(selected: Track?, type: Track.TrackKind) {
        periodDefaults[type] = selected
    }

    fun updateAudioTrackPreference(track: Track.AudioTrack) {
        userPreferences?.updateAudioTrackPreference(track)
        val saved = saved()
        cached = saved.copy(audio = AudioTrackPreference(listOf(track.language), track.role, track.properties))
    }

    /** A null track: captions turned off, the chosen language kept. */
    fun updateTextTrackPreference(track: Track.TextTrack?) {
        userPreferences?.updateTextTrackPreference(track)
        val saved = saved()
        val text = track?.let { TextTrackPreference(listOf(it.language), it.role, true, it.additionalProperties) }
            ?: (saved.text ?: TextTrackPreference()).copy(enabled = false)
        cached = saved.copy(text = text)
    }
}
