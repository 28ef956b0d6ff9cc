package com.veltavo.tve

import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the device does for the app that Robolectric, its host here, leaves to the caller. */
object Host {
    /** Robolectric makes the manifest's content providers only when asked for. */
    fun startProviders() {
        Robolectric.setupContentProvider(
            InitializationProvider::class.java,
            "com.travelchannel.watcher.androidx-startup",
        )
    }

    /** Runs the main looper until the condition holds, as the device's main thread would. */
    fun runUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
