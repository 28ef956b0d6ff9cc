package com.veltavo.tve.prism

/** Holds the state of the Prism client for the app. */
class PrismManager {
    var appId: String? = null
        private set

    val isStarted: Boolean get() = appId != null

    fun start(appId: String) {
        this.appId = appId
    }
}
