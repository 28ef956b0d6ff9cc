package com.veltavo.player.common.core

import com.veltavo.player.common.models.PlaybackPosition

/** Who asked for a seek: the app itself or the user's controls. */
enum class SeekInitiator { APP, USER }

/**
 * A seek from one playhead to another. The playheads are in stream time; the content-time start and
 * the target as a playback position go with them.
 */
data class SeekRequest(
    val initialPosition: Long,
    val targetPosition: PlaybackPosition,
    val currentPlayheadMs: Long,
    val requestedPlayheadMs: Long,
    val seekInitiator: SeekInitiator,
)
