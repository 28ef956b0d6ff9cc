package com.veltavo.player.exoplayer

import com.veltavo.player.common.core.SeekRequest

/** Takes over the player's seeks where a plugin must place them, as around the ads of a stream. */
interface SeekMediator {
    fun canSeek(): Boolean

    fun seek(seekRequest: SeekRequest)
}
