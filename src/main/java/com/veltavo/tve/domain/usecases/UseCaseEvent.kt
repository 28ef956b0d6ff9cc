package com.veltavo.tve.domain.usecases

import com.veltavo.tve.eventtracker.EventTracker

/** The user events that the screens report. */
sealed class UseCaseEvent {
    object SignedIn : UseCaseEvent()
}

/** Reports a user event to the app's trackers. */
class TrackEventUseCase(private val eventTracker: EventTracker) {
    fun execute(event: UseCaseEvent) = eventTracker.track(event)
}
