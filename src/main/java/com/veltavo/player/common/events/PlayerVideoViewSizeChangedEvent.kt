package com.veltavo.player.common.events

/** The player's video view has a new size, in pixels. */
data class PlayerVideoViewSizeChangedEvent(val width: Int, val height: Int)
