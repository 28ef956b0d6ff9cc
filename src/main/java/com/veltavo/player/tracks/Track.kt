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
}
