package com.veltavo.tve.eventmanager.screeneventtriggers

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.ui.components.utils.AnalyticsScreen

/** Sends a screen's click events to the event tracker. */
class ScreenEventTrigger(private val eventTracker: EventTracker) {

    /** A click on a labelled control, and the screen it leads to. */
    data class ClickEvent(val label: String, val destination: String)

    fun trackLoginClick(label: String, screen: AnalyticsScreen) {
        eventTracker.track(ClickEvent(label, screen.screenName))
    }

    fun trackHomeClick(label: String) {
        eventTracker.track(ClickEvent(label, AnalyticsScreen.HOME.screenName))
    }
}
