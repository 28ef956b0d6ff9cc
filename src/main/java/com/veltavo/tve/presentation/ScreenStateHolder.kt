package com.veltavo.tve.presentation

import android.os.Handler
import android.os.Looper

/** Runs a screen's delayed work on the main thread. */
class ScreenStateHolder {
    fun runDelayed(delayMs: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, delayMs)
    }
}
