package com.veltavo.tve.player.mapper

import com.veltavo.player.common.core.PlaybackTriggerEventTypes

/** Keeps what triggers the playback that comes next, as its analytics name. */
object PlaybackTriggerEventMapper {
    @Volatile
    var nextPlaybackTrigger: String? = null
        private set

    fun mapTriggerEvent(type: PlaybackTriggerEventTypes) {
        nextPlaybackTrigger = type.value
    }
}
