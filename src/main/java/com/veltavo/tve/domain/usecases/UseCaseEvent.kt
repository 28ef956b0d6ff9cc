package com.veltavo.tve.domain.usecases

import com.veltavo.tve.eventtracker.EventTracker

/** The user events that the screens report. */
sealed class UseCaseEventA {
    object SignedIn : UseCaseEventA()
}

/** Reports a user event to the app's trackers. */
class UseCaseEventB(private val eventTracker: EventTracker) {
    fun execute(event: UseCaseEventA) = eventTracker.track(event)
}
