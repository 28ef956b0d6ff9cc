package com.veltavo.player.cast

import com.veltavo.player.common.models.ContentMetadata

/** What the remote player reports, as the local player follows it while casting. */
sealed class CastRemotePlayerEvent {
    data class CastRemoteSessionStarted(val deviceName: String) : CastRemotePlayerEvent()

    /** The receiver began playing the content that the sender loaded, if it is known. */
    data class CastRemotePlaybackSessionStart(val deviceName: String, val contentMetadata: ContentMetadata?) : CastRemotePlayerEvent()

    /** The session ended; playback goes on here from the receiver's last position. */
    data class CastRemoteSessionTerminated(val lastCastPositionMs: Long) : CastRemotePlayerEvent()

    object CastRemotePlaying : CastRemotePlayerEvent()
    object CastRemotePaused : CastRemotePlayerEvent()
    object CastRemoteBufferingStart : CastRemotePlayerEvent()
    object CastRemoteBufferingEnd : CastRemotePlayerEvent()

    /** The receiver's playhead; -1 while it has none. */
    data class CastRemotePlaybackProgress(val position: Long, val bufferedPosition: Long, val delayMs: Long) : CastRemotePlayerEvent()

    data class CastRemotePlaybackDuration(val durationMs: Long) : CastRemotePlayerEvent()
    object CastRemotePlaybackCompleted : CastRemotePlayerEvent()
    object CastRemotePlayerIdle : CastRemotePlayerEvent()
    object CastRemotePlayerError : CastRemotePlayerEvent()
}
