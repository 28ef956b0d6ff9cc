package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack
import kotlinx.serialization.Serializable

/** A track of a stream that the user can choose: its audio, or its captions and subtitles. */
sealed class Track {
    abstract val language: String

    abstract val additionalProperties: Map<String, String>

    /** The language without its region: "en" for "en-US". */
    val languageCode: String
        get() = language.substringBefore('-')

    /** The name the cast receiver knows the track by. */
    val castId: String
        get() = languageCode

    /** The same language in the same role: "en" original audio, or "fr" subtitles. */
    val id: String
        get() = "$language:${roleName()}"

    private fun roleName() = when (this) {
        is AudioTrack -> role.name
        is TextTrack -> role.name
    }

    /** The same kind of track, in the same language and role. */
    fun isSameTrack(other: Track): Boolean = id == other.id && this::class == other::class

    /** The kinds of track that a manager serves. */
    enum class TrackKind { AUDIO, CAPTION }

    /** What an audio track is for. */
    @Serializable
    enum class AudioTrackRole { ORIGINAL, DESCRIPTIVE_AUDIO }

    /** What a text track is for. */
    @Serializable
    enum class TextTrackRole { CLOSED_CAPTION, SUBTITLE, SDH, FORCED, SUBTITLE_BURNED }

    /** An audio track: its language, name and role, the language of its forced subtitles, its properties and the player's role flags. */
    data class AudioTrack(
        override val language: String,
        val name: String,
        val role: AudioTrackRole,
        val forcedTextLanguage: String? = null,
        val properties: Map<String, String> = emptyMap(),
        val roleFlags: Int? = null,
    ) : Track() {
        override val additionalProperties: Map<String, String>
            get() = properties
    }

    /** A caption or subtitle track: its language, label, role and properties. */
    data class TextTrack(
        override val language: String,
        val label: String,
        val role: TextTrackRole,
        override val additionalProperties: Map<String, String> = emptyMap(),
    ) : Track()

    companion object {
        /** The receiver's track as a track of [kind]; none for [CastTrack.NONE]. */
        fun fromCastTrack(track: CastTrack, kind: TrackKind): Track? = when {
            track == CastTrack.NONE -> null
            kind == TrackKind.AUDIO -> AudioTrack(
                track.languageCode,
                track.languageName,
                (track.role == CastTrack.Role.DESCRIPTIVE_AUDIO).toAudioRole(),
                properties = track.additionalProperties,
            )
            else -> TextTrack(track.languageCode, track.languageName, TrackConverter.toTextRole(track.role), track.additionalProperties)
        }
    }
}

/** Tracks in the same language are alike, whatever their names. */
fun isSimilarTrack(track: Track, other: Track): Boolean =
    track::class == other::class && track.languageCode == other.languageCode

/** An accessibility request asks for described audio. */
fun Boolean.toAudioRole(): Track.AudioTrackRole =
    if (this) Track.AudioTrackRole.DESCRIPTIVE_AUDIO else Track.AudioTrackRole.ORIGINAL

/** What the cast receiver is told of a track besides its name. */
fun Track.toMetadata(): Map<String, String> = additionalProperties
