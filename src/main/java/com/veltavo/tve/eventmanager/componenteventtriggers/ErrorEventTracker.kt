package com.veltavo.tve.eventmanager.componenteventtriggers

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.ui.components.utils.ErrorPostfixType

/** An error that a screen showed: its code, title and message, and its kind. */
data class ErrorEvent(
    val errorCode: String,
    val errorName: String,
    val errorMessage: String,
    val postfixType: ErrorPostfixType,
)

/** Sends the errors that screens show to the app's analytics. */
class ErrorEventTracker(private val eventTracker: EventTracker) {
    fun track(event: ErrorEvent) = eventTracker.trackEvent(event)
}
