package com.veltavo.player.common.events

import com.veltavo.player.common.models.PlayheadData

/** The playhead while playback goes on. */
data class PlaybackProgressEvent(private val progress: PlayheadData) {
    fun progress() = progress
}

/** The player entered or left picture-in-picture. */
data class PictureInPictureEvent(val isPipOn: Boolean)

/** Where a scrub stands, in content time. */
data class ScrubPositionEvent(val positionMs: Long)

/** The cast session's events that the local player follows. */
sealed class CastPlayerEvent {
    class CastSessionEndedEvent : CastPlayerEvent()

    /** The receiver's position in content time, when it knows one. */
    class CastPositionEvent(private val position: Long?) : CastPlayerEvent() {
        fun position() = position
    }
}
