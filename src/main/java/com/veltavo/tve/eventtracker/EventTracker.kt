package com.veltavo.tve.eventtracker

import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent

/** Receives the app's analytics events. */
interface Tracker {
    fun track(event: Any)
}

/** The screen that the last browse event named. */
class ScreenContext {
    @Volatile
    var screenName: String? = null
}

/** Hands every analytics event to each tracker added under a name. */
class EventTracker {
    private val trackers = LinkedHashMap<String, Tracker>()
    val screenContext = ScreenContext()

    /** A tracker added under a name already taken replaces the earlier one. */
    @Synchronized
    fun addTracker(tracker: Tracker, name: String) {
        trackers[name] = tracker
    }

    fun track(event: Any) {
        if (event is BrowseEvent) screenContext.screenName = event.screenName
        val current = synchronized(this) { trackers.values.toList() }
        current.forEach { it.track(event) }
    }

    fun trackEvent(event: Any) = track(event)

    fun trackBrowseEvent(event: BrowseEvent) = track(event)

    fun trackClickEvent(event: ClickEvent) = track(event)
}
