package com.veltavo.mux.log

import android.util.Log

/** The measurement's debug log. */
object MuxLogger {
    fun debug(message: String) {
        Log.d("MuxPlaybackTracker", message)
    }
}
