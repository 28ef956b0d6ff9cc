/*
 * Maps track roles both ways between the player's own tracks and the cast receiver's roles,
 * keeping no state. toCastRole sends a local audio or text track to the receiver, toTextRole
 * brings a receiver role back as a text role, and the other two read or derive a text role
 * locally.
 */
package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack

/** Converts track roles between the player's tracks and the cast receiver's. */
object TrackConverter {
    /**
     * Yields null for an audio track, since only a text track carries a text role.
     */
    fun toTrackRole(track: Track): Track.TextTrackRole? = (track as? Track.TextTrack)?.role

    fun toAccessibilityRole(hasAccessibilityFeatures: Boolean): Track.TextTrackRole =
        if (hasAccessibilityFeatures) Track.TextTrackRole.CLOSED_CAPTION else Track.TextTrackRole.SUBTITLE

    fun toCastRole(track: Track): CastTrack.Role = when (track) {
        is Track.AudioTrack -> if (track.role == Track.AudioTrackRole.DESCRIPTIVE_AUDIO) CastTrack.Role.DESCRIPTIVE_AUDIO else CastTrack.Role.ORIGINAL
        is Track.TextTrack -> when (track.role) {
            Track.TextTrackRole.CLOSED_CAPTION -> CastTrack.Role.CLOSED_CAPTION
            Track.TextTrackRole.SUBTITLE -> CastTrack.Role.SUBTITLE
            Track.TextTrackRole.SDH -> CastTrack.Role.SDH
            Track.TextTrackRole.FORCED -> CastTrack.Role.FORCED
            Track.TextTrackRole.SUBTITLE_BURNED -> CastTrack.Role.SUBTITLE_BURNED
        }
    }

    /**
     * Every role without a text counterpart, such as SUBTITLE, ORIGINAL or DESCRIPTIVE_AUDIO,
     * becomes SUBTITLE. So a descriptive audio track sent through toCastRole and back comes out as
     * SUBTITLE.
     */
    fun toTextRole(role: CastTrack.Role): Track.TextTrackRole = when (role) {
        CastTrack.Role.CLOSED_CAPTION -> Track.TextTrackRole.CLOSED_CAPTION
        CastTrack.Role.SDH -> Track.TextTrackRole.SDH
        CastTrack.Role.FORCED -> Track.TextTrackRole.FORCED
        CastTrack.Role.SUBTITLE_BURNED -> Track.TextTrackRole.SUBTITLE_BURNED
        else -> Track.TextTrackRole.SUBTITLE
    }
}
