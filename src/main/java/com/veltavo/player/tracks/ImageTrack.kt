package com.veltavo.player.tracks

/** A stream's image track (thumbnails): its id, its largest size and the content time it covers. */
data class ImageTrack(val id: String, val width: Int, val height: Int, val startPositionMs: Long, val durationMs: Long)
