package com.veltavo.player.cast.ads

/** An ad break in the receiver's stream, with its length in milliseconds. */
data class CastAdBreak(val duration: Long)
