package com.veltavo.luna.presentation.navigation

import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.domain.models.NavBarItem

/**
 * The main screen's navigation: the side nav's items, which the app supplies, and the requests
 * to show or hide the side nav and to go to one of its items.
 */
class LunaNavigator(private val navBarItems: () -> List<NavBarItem>) {

    data class NavigateEvent(val index: Int, val item: NavBarItem)

    val hideSideNavEvent = MutableLiveData<Void?>()
    val showSideNavEvent = MutableLiveData<Void?>()
    val navigateEvent = MutableLiveData<NavigateEvent>()

    fun getNavBarItems(): List<NavBarItem> = navBarItems()
}
