package com.veltavo.player.exoplayer

import com.veltavo.player.common.core.SeekRequest

/**
 * Hands the player's seeks to the plug-in that places them, as around the ads stitched into a
 * stream. While no plug-in has set its handler, the player seeks by itself.
 */
class SeekMediator {
    var seekHandler: ((SeekRequest) -> Unit)? = null

    fun canSeek(): Boolean = seekHandler != null

    fun seek(seekRequest: SeekRequest) {
        seekHandler?.invoke(seekRequest)
    }
}
