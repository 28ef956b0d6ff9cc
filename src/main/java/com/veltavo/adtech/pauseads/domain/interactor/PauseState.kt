/*
 * Player states that pause-ad logic reacts to. Only Paused carries data: the stream and content
 * positions and a monotonic clock time of the pause.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.MonotonicMillis
import com.veltavo.adtech.common.Timestamp

sealed class PlayerState {
    data class Paused(
        val streamPosition: Timestamp,
        val contentPosition: Timestamp,
        val wallClock: MonotonicMillis,
    ) : PlayerState()
    data object Seeking : PlayerState()
    data object Scrubbing : PlayerState()
    data object Playing : PlayerState()
    data object Exiting : PlayerState()
}
