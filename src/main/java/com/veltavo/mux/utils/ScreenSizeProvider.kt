package com.veltavo.mux.utils

import android.content.Context

/** The screen's size in pixels, and its density. */
class ScreenSizeProvider(private val context: Context) {
    val width: Int get() = context.resources.displayMetrics.widthPixels
    val height: Int get() = context.resources.displayMetrics.heightPixels
    val density: Float get() = context.resources.displayMetrics.density

    fun release() = Unit
}
