package com.veltavo.luna.presentation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.veltavo.luna.domain.models.FragmentNavBarItem
import com.veltavo.luna.domain.models.NavBarItem
import com.veltavo.luna.presentation.navigation.LunaNavigator
import org.koin.android.ext.android.inject

/**
 * The main screen of a Luna app: a side nav of the navigator's items and, in the menu container,
 * the back stack of the chosen item's pages.
 */
abstract class LunaBaseMainActivity : AppCompatActivity() {
    @get:IdRes
    abstract val menuResId: Int
    @get:LayoutRes
    abstract val layoutResId: Int
    abstract val backstackFactory: () -> Fragment
    abstract val isSideNavEnabled: Boolean

    protected val navigator: LunaNavigator by inject()

    abstract fun observeNavigation(navigator: LunaNavigator)
    abstract fun populateSideNav(navBarItems: List<NavBarItem>)
    abstract fun setSideNavVisible(visibility: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        setSideNavVisible(isSideNavEnabled)
        observeNavigation(navigator)
        val items = navigator.getNavBarItems()
        if (isSideNavEnabled) populateSideNav(items)
        if (savedInstanceState == null) items.firstOrNull()?.let { setCurrentMenuItem(0, it) }
    }

    /**
     * Opens the item's pages in the menu container, in a back stack of their own, or the item's
     * own screen.
     */
    fun setCurrentMenuItem(index: Int, item: NavBarItem) {
        val backstack = (item as? FragmentNavBarItem)?.createFragment?.invoke() ?: backstackFactory().apply {
            arguments = Bundle().apply { putString(LunaBaseBackstackHolderFragment.ARG_ROUTE, item.route) }
        }
        supportFragmentManager.beginTransaction().replace(menuResId, backstack).commitNow()
        navigator.navigateEvent.value = LunaNavigator.NavigateEvent(index, item)
    }
}
