package com.veltavo.player.common.models

/** Where playback is to be: a point of the content, in content time, or a live stream's edge. */
sealed class PlaybackPosition {
    data class ContentPlaybackPosition(val contentPlayheadMs: Long) : PlaybackPosition()

    object LiveEdgePosition : PlaybackPosition()
}
