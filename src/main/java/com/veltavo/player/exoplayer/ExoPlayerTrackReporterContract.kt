package com.veltavo.player.exoplayer

import androidx.media3.common.Tracks
import io.reactivex.Observable

/** What the player reports of its tracks: each change of them, and each audio track it initialises. */
interface ExoPlayerTrackReporterContract {
    fun getTrackStateObservable(): Observable<TrackState>

    fun getAudioDecoderObservable(): Observable<AudioTrackInitializedEvent>

    /** The player's tracks at a moment of playback, in stream time, and whether an ad plays then. */
    data class TrackState(val tracks: Tracks, val playbackTimeMs: Long, val isInAd: Boolean)

    /** An audio track started, with the decoder that plays it, if one is known. */
    data class AudioTrackInitializedEvent(val decoderName: String?)
}
