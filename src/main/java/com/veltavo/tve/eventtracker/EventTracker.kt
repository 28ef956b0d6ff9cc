package com.veltavo.tve.eventtracker

/** Receives the app's analytics events. */
interface Tracker {
    fun track(event: Any)
}

/** Hands every analytics event to each tracker added under a name. */
class EventTracker {
    private val trackers = LinkedHashMap<String, Tracker>()

    /** A tracker added under a name already taken replaces the earlier one. */
    @Synchronized
    fun addTracker(tracker: Tracker, name: String) {
        trackers[name] = tracker
    }

    fun track(event: Any) {
        val current = synchronized(this) { trackers.values.toList() }
        current.forEach { it.track(event) }
    }

    fun trackEvent(event: Any) = track(event)
}
