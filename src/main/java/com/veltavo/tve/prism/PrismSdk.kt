package com.veltavo.tve.prism

import android.content.Context

/** Starts the Prism client with the application's id. */
class PrismSdk {
    fun initialize(context: Context, prismManager: PrismManager) {
        prismManager.start(context.packageName)
    }
}
