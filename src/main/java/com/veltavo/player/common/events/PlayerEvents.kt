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

/** The user scrubs the time bar. */
class ScrubActionEvent
