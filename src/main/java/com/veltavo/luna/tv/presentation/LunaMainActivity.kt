/*
 * Builds and drives the TV side navigation. populateSideNav inflates one row per NavBarItem, and
 * each row's click and focus listeners route through companion handlers to a lazily built
 * SideNavPresenter. observeNavigation subscribes to the navigator's hide, show and navigate events
 * and to the presenter's focus events. Navigate events select the matching row by index, while
 * focus events are passed on to two Koin-resolved listeners. Row positions follow list order, so
 * selection by index assumes the container still holds the rows from the last populateSideNav
 * call.
 */
package com.veltavo.luna.tv.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.isVisible

import com.veltavo.luna.domain.models.IconResNavBarItem
import com.veltavo.luna.domain.models.ImageUrlNavBarItem
import com.veltavo.luna.domain.models.NavBarItem
import com.veltavo.luna.features.LunaNavigationFeature
import com.veltavo.luna.features.navigation.NavBarFocusListener
import com.veltavo.luna.features.navigation.NavBarFocusState
import com.veltavo.luna.presentation.LunaBaseMainActivity
import com.veltavo.luna.presentation.navigation.LunaNavigator
import com.veltavo.luna.tv.R
import com.veltavo.luna.utils.ImageUrlBuilder
import com.veltavo.luna.utils.loadImage
import org.koin.android.ext.android.getKoin

internal class LunaMainActivity : LunaBaseMainActivity() {

    val viewCache = mutableMapOf<Int, View>()

    override val menuResId: Int = R.id.contentContainer
    override val layoutResId: Int = R.layout.activity_luna_main
    override val backstackFactory = { LunaBackstackHolderFragment() }

    override val isSideNavEnabled: Boolean = true

    private val sideNavContainer: ViewGroup by lazy { findViewById(R.id.sideNavContainer) }
    private val sideNavProfileContainer: ViewGroup by lazy { findViewById(R.id.sideNavProfileContainer) }

    /**
     * Built on first use, when its views are looked up, so it must not be touched before the
     * layout is set; the non-null ViewGroup cast fails otherwise.
     */
    private val presenter by lazy {
        SideNavPresenter(
            this,
            findViewById<View>(R.id.mainLayout) as ViewGroup,
            sideNavContainer,
            sideNavProfileContainer,
            SideNavAnimator()
        )
    }

    private val inflater by lazy { LayoutInflater.from(this) }
    private val navigationScope = getKoin()
    /**
     * Resolved lazily by class from Koin, with no qualifier and no parameters, the first time a
     * presenter focus event arrives.
     */
    private val navigationViewModel: NavBarFocusListener by lazy {
        navigationScope.get(NavBarFocusListener::class, null, null)
    }
    private val mainScope = getKoin()
    private val mainViewModel: LunaNavigationFeature by lazy {
        mainScope.get(LunaNavigationFeature::class, null, null)
    }

    override fun observeNavigation(navigator: LunaNavigator) {
        with(navigator) {
            hideSideNavEvent.observe(this@LunaMainActivity) { onHideSideNavRequested(this@LunaMainActivity, it) }
            showSideNavEvent.observe(this@LunaMainActivity) { onShowSideNavRequested(this@LunaMainActivity, it) }
            navigateEvent.observe(this@LunaMainActivity) { onNavigateRequested(this@LunaMainActivity, it) }
        }
        // Focus gain reports Focused to the navigation feature and calls onNavBarFocused; focus
        // loss does the same with their Unfocused counterparts.
        presenter.navBarFocusedEvent.observe(this) { onFirstNavRequested(this, it) }
        presenter.navBarUnfocusedEvent.observe(this) { onSecondNavRequested(this, it) }
    }

    override fun populateSideNav(navBarItems: List<NavBarItem>) {
        // Clearing first stops repeated calls from stacking duplicate rows; an empty list leaves
        // the container empty and skips profile listener wiring and the collapse.
        sideNavContainer.removeAllViews()

        if (navBarItems.isEmpty()) {
            return
        }

        // Each list index becomes the row's child position, which selectSideNavItem and the click
        // handler rely on.
        navBarItems.forEachIndexed { index, item ->
            inflateIntoSideNav(item, index)
        }

        // Only focusable children of the profile container get a listener, replacing any they had,
        // and it forwards the focus flag to the presenter.
        sideNavProfileContainer
            .children
            .filter { it.isFocusable }
            .forEach {
                it.setOnFocusChangeListener { view, hasFocus ->
                    onSideNavItemFocusChanged(this, view, hasFocus)
                }
            }

        // Ends every non-empty population with the nav collapsed.
        presenter.collapse()
    }

    override fun setSideNavVisible(visibility: Boolean) {
        sideNavContainer.isVisible = visibility
    }

    fun selectSideNavItem(index: Int) {
        // Clears all rows, then marks one; an index outside 0 until childCount, such as 3 with
        // three rows, throws from elementAt.
        sideNavContainer.children.forEach { it.isSelected = false }
        sideNavContainer.children.elementAt(index).isSelected = true
    }

    private fun inflateIntoSideNav(item: NavBarItem, index: Int) {
        // Inflated with attachToRoot false so the layout params come from the container; the row
        // is added explicitly at the end, keeping list order.
        val view = inflater.inflate(R.layout.side_nav_item, sideNavContainer, false)
        view.findViewById<AppCompatTextView>(R.id.navTitle).text = item.title
        // Passes null for whichever source the item type does not provide, and any other
        // NavBarItem subtype passes both as null.
        view
            .findViewById<AppCompatImageView>(R.id.navIcon)
            .loadImage(
                imageUrl = (item as? ImageUrlNavBarItem)?.imageUrl,
                resource = (item as? IconResNavBarItem)?.iconResId,
                drawableId = R.drawable.side_nav_icon_placeholder,
                transformStrategy = SideNavImageLoader(),
            )
        // The index and item are captured at inflation, so a click sets the current menu item by
        // its original position and then collapses the nav.
        view.setOnClickListener { v -> onNavItemClicked(this, index, item, v) }
        view.setOnFocusChangeListener { v, hasFocus ->
            onNavItemFocusChanged(this, v, hasFocus)
        }
        sideNavContainer.addView(view)
    }

    /**
     * These handlers receive the activity explicitly and reach its private members through
     * with(activity).
     */
    companion object {
        private fun onNavItemFocusChanged(activity: LunaMainActivity, view: View, hasFocus: Boolean) {
            with(activity) {
                presenter.onItemFocusChanged(view, hasFocus)
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onNavItemClicked(activity: LunaMainActivity, index: Int, item: NavBarItem, view: View) {
            with(activity) {
                setCurrentMenuItem(index, item)
                presenter.collapse()
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onHideSideNavRequested(activity: LunaMainActivity, unit: Void?) {
            activity.presenter.setSideNavShown(false)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onShowSideNavRequested(activity: LunaMainActivity, unit: Void?) {
            activity.presenter.setSideNavShown(true)
        }

        /**
         * The event index must lie within the current row count, because selectSideNavItem does
         * not bounds-check it.
         */
        private fun onNavigateRequested(activity: LunaMainActivity, navigate: LunaNavigator.NavigateEvent) {
            activity.selectSideNavItem(navigate.index)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onFirstNavRequested(activity: LunaMainActivity, unit: Unit) {
            with(activity) {
                mainViewModel.onNavBarFocusStateChanged(NavBarFocusState.Focused)
                navigationViewModel.onNavBarFocused()
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSecondNavRequested(activity: LunaMainActivity, unit: Unit) {
            with(activity) {
                mainViewModel.onNavBarFocusStateChanged(NavBarFocusState.Unfocused)
                navigationViewModel.onNavBarUnfocused()
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSideNavItemFocusChanged(activity: LunaMainActivity, v: View, hasFocus: Boolean) {
            activity.presenter.onProfileFocusChanged(hasFocus)
        }
    }

    private class SideNavImageLoader : ImageUrlBuilder() {
        /**
         * imageUrl and pixelWidth pass through unchanged; only the transparency flag is overridden
         * for side-nav icons.
         */
        override fun buildImageUrl(imageUrl: String, pixelWidth: Int, hasTransparency: Boolean): String {
            return super.buildImageUrl(imageUrl, pixelWidth, hasTransparency = true) // always load as transparent
        }
    }
}
