/*
 * Bridges media3 formats and the player's Track model, keeping no state. createTrack chooses audio
 * or text from the sample MIME type and takes the role from getAudioTrackRole or getTextTrackRole,
 * which read the format's role and selection flags. The toAudioRoleFlags and toTextRoleFlags
 * methods go the other way, from a role to a media3 role flag.
 */
package com.veltavo.player.tracks

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import java.util.Locale

/** Turns the player's formats into tracks of a kind. */
interface TrackHelperContract {
    fun getTrackType(type: Track.TrackKind): Int

    fun createTrack(format: Format, useManifestLabels: Boolean): Track
}

/** The media3 side of tracks: track types, role and selection flags, and tracks made from formats. */
object TrackHelper : TrackHelperContract {
    override fun getTrackType(type: Track.TrackKind): Int = when (type) {
        Track.TrackKind.AUDIO -> C.TRACK_TYPE_AUDIO
        Track.TrackKind.CAPTION -> C.TRACK_TYPE_TEXT
    }

    /** The manifest's label when asked for and given, else the language's own name. */
    override fun createTrack(format: Format, useManifestLabels: Boolean): Track {
        val language = format.language ?: C.LANGUAGE_UNDETERMINED
        // For example, a format with language "fr" and a label, with useManifestLabels false, is
        // named by the device locale's display name for "fr". If that name is empty, the raw code
        // is used.
        val name = format.label?.takeIf { useManifestLabels } ?: Locale.forLanguageTag(language).displayLanguage.ifEmpty { language }
        // Any format whose MIME type does not map to the audio track type is built as a text
        // track.
        return if (MimeTypes.getTrackType(format.sampleMimeType) == C.TRACK_TYPE_AUDIO) {
            Track.AudioTrack(language, name, getAudioTrackRole(format), roleFlags = format.roleFlags)
        } else {
            Track.TextTrack(language, name, getTextTrackRole(format))
        }
    }

    fun getAudioTrackRole(format: Format): Track.AudioTrackRole =
        (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO != 0).toAudioRole()

    /**
     * The checks run in this order. So a forced format is FORCED even if it also has the caption
     * or music-and-sound flags, and SDH wins over CLOSED_CAPTION when both role flags are set.
     */
    fun getTextTrackRole(format: Format): Track.TextTrackRole = when {
        isForced(format) -> Track.TextTrackRole.FORCED
        format.roleFlags and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND != 0 -> Track.TextTrackRole.SDH
        format.roleFlags and C.ROLE_FLAG_CAPTION != 0 -> Track.TextTrackRole.CLOSED_CAPTION
        else -> Track.TextTrackRole.SUBTITLE
    }

    fun isForced(format: Format): Boolean = format.selectionFlags and C.SELECTION_FLAG_FORCED != 0

    fun toAudioRoleFlags(role: Track.AudioTrackRole): Int = when (role) {
        Track.AudioTrackRole.DESCRIPTIVE_AUDIO -> C.ROLE_FLAG_DESCRIBES_VIDEO
        Track.AudioTrackRole.ORIGINAL -> C.ROLE_FLAG_MAIN
    }

    fun toTextRoleFlags(role: Track.TextTrackRole): Int = when (role) {
        Track.TextTrackRole.CLOSED_CAPTION -> C.ROLE_FLAG_CAPTION
        Track.TextTrackRole.SDH -> C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND
        Track.TextTrackRole.SUBTITLE, Track.TextTrackRole.SUBTITLE_BURNED -> C.ROLE_FLAG_SUBTITLE
        // FORCED has no role flag, because forcing is a selection flag, as isForced reads it.
        Track.TextTrackRole.FORCED -> 0
    }
}
