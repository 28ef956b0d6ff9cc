/*
 * Counts activities between their start and stop callbacks, and isInForeground is true while that
 * count is above zero. The count changes only through callbacks delivered to this object as
 * Application.ActivityLifecycleCallbacks.
 */
package com.veltavo.tve.presentation.activities

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Counts the app's started activities, so that it knows whether the app is in the foreground. */
class ActivityLifecycleTracker(private val application: Application) :
    Application.ActivityLifecycleCallbacks {

    var startedActivities = 0
        private set

    val isInForeground: Boolean get() = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor at zero keeps a stop without a counted start from making the count negative.
        // For example, a tracker attached while one activity was already started sees only its
        // stop and stays at 0.
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
