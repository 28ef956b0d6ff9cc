package com.veltavo.player.tracks

import androidx.media3.common.Tracks
import com.veltavo.player.utils.VideoResolution
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The player's track selection: its tracks of a kind, and the choices and limits applied to it. */
interface ExoPlayerTrackSelector {
    val audioMimeTypes: List<String>
    val videoMimeTypes: List<String>

    fun getVideoResolution(): VideoResolution?

    fun getTracks(type: Track.TrackKind, tracks: Tracks, useManifestLabels: Boolean): Set<Track>

    /** The first track of the kind that the player selected itself. */
    fun getFirstTrack(type: Track.TrackKind, tracks: Tracks, useManifestLabels: Boolean): Track?

    fun selectAudioTrack(track: Track.AudioTrack)
    fun selectTextTrack(track: Track.TextTrack)
    fun setCaptionsEnabled(isEnabled: Boolean)
    fun disableTunneling()
    fun restrictVideoCodecs(mimeTypes: List<String>)
    fun restrictVideoToSd()
    fun restrictAudioCodecs(mimeTypes: List<String>)
    fun restrictVideoResolution(videoResolution: VideoResolution)
}

/** The audio formats the player prefers, in order; none until a preference is set. */
class PreferredAudioMimeTypesHolder {
    private val mimeTypes = BehaviorSubject.create<Array<String>>()

    fun observeMimeTypes(): Observable<Array<String>> = mimeTypes.hide()
}
