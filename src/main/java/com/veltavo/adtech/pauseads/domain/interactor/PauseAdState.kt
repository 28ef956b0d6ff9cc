package com.veltavo.adtech.pauseads.domain.interactor

/** A playback's pause ads: pending until its stream loads, then ready with the stream. */
sealed class PauseAdState {
    data object Pending : PauseAdState()

    data class Ready(val contentPosition: PauseStream) : PauseAdState()
}
