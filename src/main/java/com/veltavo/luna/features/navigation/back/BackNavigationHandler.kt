package com.veltavo.luna.features.navigation.back

/** A screen that says how back navigation works on it. */
interface BackNavigationHandler {
    enum class Mode { Default }

    fun backNavigationMode(): Mode
}
