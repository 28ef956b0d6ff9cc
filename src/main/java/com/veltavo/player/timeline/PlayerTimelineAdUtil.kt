package com.veltavo.player.timeline

/** The ad breaks stitched into the stream, as ranges of stream time in milliseconds. */
class PlayerTimelineAdUtil {
    var adBreaks: List<LongRange> = emptyList()

    fun isPositionInAd(positionMs: Long) = adBreaks.any { positionMs in it }
}
