package com.veltavo.player.common

import com.veltavo.player.common.models.PlayheadData

/** Gives the player's playhead when it is asked. */
interface PlayheadDataProvider {
    fun getPlayheadData(): PlayheadData
}
