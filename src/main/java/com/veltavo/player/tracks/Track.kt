package com.veltavo.player.tracks

import kotlinx.serialization.Serializable

/** A track of a stream that the user can choose: its audio, or its captions and subtitles. */
sealed class Track {

    /** What an audio track is for. */
    @Serializable
    enum class AudioTrackRole { ORIGINAL, DESCRIPTIVE_AUDIO }

    /** What a text track is for. */
    @Serializable
    enum class TextTrackRole { CLOSED_CAPTION, SUBTITLE, SDH, FORCED, SUBTITLE_BURNED }

    /** An audio track: its language, name and role, the language of its forced subtitles, and its properties. */
    data class AudioTrack(
        val language: String,
        val name: String,
        val role: AudioTrackRole,
        val forcedTextLanguage: String? = null,
        val properties: Map<String, String> = emptyMap(),
    ) : Track()

    /** A caption or subtitle track: its language, label, role and properties. */
    data class TextTrack(
        val language: String,
        val label: String,
        val role: TextTrackRole,
        val additionalProperties: Map<String, String> = emptyMap(),
    ) : Track()
}
