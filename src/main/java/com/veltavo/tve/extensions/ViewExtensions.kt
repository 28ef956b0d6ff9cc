/*
 * Enables or disables every view in the list at once.
 */
package com.veltavo.tve.extensions

import android.view.View

fun setViewsEnabled(views: List<View>, enabled: Boolean) = views.forEach { it.isEnabled = enabled }
