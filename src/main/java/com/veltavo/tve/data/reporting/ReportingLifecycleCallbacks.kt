/*
 * Tracks the simple class name of the last resumed activity and clears it when that activity
 * pauses; the other callbacks do nothing.
 */
package com.veltavo.tve.data.reporting

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the name of the screen in front, for error reports. */
class ReportingLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Volatile, so a read on another thread sees the latest name.
         */
        @Volatile
        var currentScreen: String? = null
            private set
    }

    override fun onActivityResumed(activity: Activity) {
        currentScreen = activity.javaClass.simpleName
    }

    override fun onActivityPaused(activity: Activity) {
        // The name check keeps a pause arriving after another activity resumed from clearing that
        // newer name. Two instances of one class share a name, so either one's pause clears it.
        if (currentScreen == activity.javaClass.simpleName) currentScreen = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
