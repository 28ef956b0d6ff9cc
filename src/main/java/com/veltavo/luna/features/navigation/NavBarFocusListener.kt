package com.veltavo.luna.features.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Whether the side nav has the focus; pages hold their own focus work while it has. */
class NavBarFocusListener {
    private val focused = MutableLiveData(false)

    val isNavBarFocused: Boolean get() = focused.value == true

    fun focusState(): LiveData<Boolean> = focused

    fun onNavBarFocused() {
        focused.value = true
    }

    fun onNavBarUnfocused() {
        focused.value = false
    }
}
