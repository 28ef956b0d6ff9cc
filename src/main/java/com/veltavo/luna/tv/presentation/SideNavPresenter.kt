package com.veltavo.luna.tv.presentation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.tv.R

/**
 * The side nav's look: open while one of its items has the focus, closed to its icons when the
 * focus leaves it. It tells when the nav gains and loses the focus.
 */
internal class SideNavPresenter(
    private val activity: Activity,
    private val mainLayout: ViewGroup,
    private val sideNavContainer: ViewGroup,
    private val sideNavProfileContainer: ViewGroup,
    private val animator: SideNavAnimator,
) {
    val navBarFocusedEvent = MutableLiveData<Unit>()
    val navBarUnfocusedEvent = MutableLiveData<Unit>()

    fun onItemFocusChanged(view: View, hasFocus: Boolean) = onFocusChanged(hasFocus)

    fun onProfileFocusChanged(hasFocus: Boolean) = onFocusChanged(hasFocus)

    private var navFocused = false

    /**
     * A nav view that loses the focus is told before its container lets go of it, so a loss is
     * read once the change is done.
     */
    private fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            setNavFocused(true)
        } else {
            sideNavContainer.post { setNavFocused(sideNavContainer.hasFocus() || sideNavProfileContainer.hasFocus()) }
        }
    }

    private fun setNavFocused(focused: Boolean) {
        if (focused == navFocused) return
        navFocused = focused
        if (focused) {
            expand()
            navBarFocusedEvent.value = Unit
        } else {
            collapse()
            navBarUnfocusedEvent.value = Unit
        }
    }

    private fun expand() {
        animator.expand(titles())
    }

    fun collapse() {
        animator.collapse(titles())
    }

    fun setSideNavShown(shown: Boolean) {
        sideNavContainer.isVisible = shown
        sideNavProfileContainer.isVisible = shown
    }

    private fun titles() = sideNavContainer.children.mapNotNull { it.findViewById<View>(R.id.navTitle) }.toList()
}
