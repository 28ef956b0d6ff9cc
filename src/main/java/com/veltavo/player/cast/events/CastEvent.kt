package com.veltavo.player.cast.events

import com.veltavo.player.cast.ads.CastAdBreak

/** What the cast receiver reports of its playback. */
sealed class CastEvent {
    /** The receiver's playhead and the content's duration, without ads. */
    data class CastPlaybackPositionUpdated(val positionMs: Long, val durationMs: Long) : CastEvent()

    /** The receiver plays, with the ad breaks of its stream. */
    data class CastPlaybackPlaying(val adBreaks: List<CastAdBreak>) : CastEvent()

    /** The receiver began playing what the sender loaded, on the named device. */
    data class CastPlaybackSessionStart(val deviceName: String) : CastEvent()

    object CastPlaybackPaused : CastEvent()
    object CastPlaybackBuffering : CastEvent()
    object CastPlaybackLoading : CastEvent()
    object CastPlaybackCompleted : CastEvent()

    /** The receiver went idle once playback finished. */
    object CastIdleFinished : CastEvent()
    object CastReceiverError : CastEvent()

    /** A cast session began on the device: playback moves to the receiver. */
    data class CastSessionStarted(val deviceName: String) : CastEvent()

    /** The cast session ended where the receiver stood: playback comes back to this device. */
    data class CastSessionTerminated(val lastCastPositionMs: Long) : CastEvent()
}
