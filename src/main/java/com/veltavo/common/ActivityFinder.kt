package com.veltavo.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityFinder {
    /** The activity that a context is, or wraps; null for the application's context. */
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
