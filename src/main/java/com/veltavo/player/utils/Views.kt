package com.veltavo.player.utils

import android.app.Activity
import android.content.Context
import android.view.View
import com.veltavo.common.ActivityFinder
import com.veltavo.tve.utils.DeviceUtils

/** The activity that shows this view, if any: a view made with the application's context finds it through its parents. */
fun View.findActivity(): Activity? =
    generateSequence(this) { it.parent as? View }.firstNotNullOfOrNull { ActivityFinder.findActivity(it.context) }

/** Whether the device has no network that reaches the internet. */
fun Context.isOffline(): Boolean = !DeviceUtils.isNetworkAvailable(this)
