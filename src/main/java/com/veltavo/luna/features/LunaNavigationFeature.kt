package com.veltavo.luna.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.features.navigation.NavBarFocusState

/** The side nav's focus state, for the pages that follow it. */
class LunaNavigationFeature {
    private val focusState = MutableLiveData(NavBarFocusState.Unfocused)

    val navBarFocusState: LiveData<NavBarFocusState> get() = focusState

    fun onNavBarFocusStateChanged(state: NavBarFocusState) {
        focusState.value = state
    }
}
