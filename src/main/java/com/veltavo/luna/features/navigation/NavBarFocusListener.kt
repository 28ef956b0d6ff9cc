package com.veltavo.luna.features.navigation

/** Whether the side nav has the focus; pages hold their own focus work while it has. */
class NavBarFocusListener {
    var isNavBarFocused = false
        private set

    fun onNavBarFocused() {
        isNavBarFocused = true
    }

    fun onNavBarUnfocused() {
        isNavBarFocused = false
    }
}
