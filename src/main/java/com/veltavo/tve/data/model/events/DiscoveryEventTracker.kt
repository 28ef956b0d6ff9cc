package com.veltavo.tve.data.model.events

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.tve.eventtracker.Tracker
import timber.log.Timber

/**
 * The app's own analytics tracker. Events are queued while the app runs and flushed to the log
 * when the app goes to the background.
 */
class DiscoveryEventTracker : Tracker, DefaultLifecycleObserver {
    private val pending = ArrayList<Any>()

    @Synchronized
    override fun track(event: Any) {
        pending.add(event)
    }

    @Synchronized
    fun pendingEvents(): List<Any> = pending.toList()

    @Synchronized
    override fun onStop(owner: LifecycleOwner) {
        pending.forEach { Timber.i("event: %s", it) }
        pending.clear()
    }
}
