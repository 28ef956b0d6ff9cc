package com.veltavo.adtech.sdk.core.domain

import com.ralranex.adtech.common.Playhead

/** The player's state as the ad trackers see it, with the playhead where it changed. */
sealed class PlayerState {
    data class Playing(val playhead: Playhead) : PlayerState()
    data class Paused(val playhead: Playhead) : PlayerState()
    data class Seeked(val from: Playhead, val to: Playhead) : PlayerState()
    object Stopped : PlayerState()
}
