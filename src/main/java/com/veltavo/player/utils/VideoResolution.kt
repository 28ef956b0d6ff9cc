package com.veltavo.player.utils

/** A video size limit. */
enum class VideoResolution(val width: Int, val height: Int) {
    SD(720, 480)
}
