package com.veltavo.player.common.core

/** What started a playback: a click on the up-next card, or the up-next's continuous play. */
enum class PlaybackTriggerEventTypes(val value: String) {
    END_CARD("end-card"),
    CONTINUOUS("continuous"),
}
