/*
 * Finds an activity's content view, as an extension property or through an object method.
 */
package com.veltavo.common.activity

import android.app.Activity
import android.view.View

/** The activity's content view. */
val Activity.root: View get() = findViewById(android.R.id.content)

object ActivityUtils {
    fun getRootView(activity: Activity): View? = activity.root
}
