/*
 * Reacts to a loaded list of ContentItem by opening the child screen for the menu position fixed
 * at construction, then tells the fragment a child was shown.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.tve.domain.model.ContentItem
import kotlin.jvm.internal.FunctionBase

private class MenuItemsHandler(
    private val selectedIndex: Int,
    private val fragment: SettingsFragment
) : Function1<List<ContentItem>, Unit>, FunctionBase<Unit> {
    override val arity: Int = 1

    override operator fun invoke(p1: List<ContentItem>) {
        // An empty list does nothing at all: no child is opened and onChildFragmentShown is not
        // called.
        if (p1.isEmpty()) return
        if (selectedIndex == 0) {
            fragment.showChildFragment(TVProviderFragment(), false)
        } else {
            fragment.requireBinding.gridMenuList.scrollToPosition(selectedIndex)
            // The image comes from index 1; with a one-item list getOrNull gives null.
            val image = p1.getOrNull(1)?.image
            fragment.showChildFragment(
                SettingsMyListFragment.newInstance(
                    image = image,
                    areaType = fragment.areaType
                ),
                false
            )
        }
        fragment.onChildFragmentShown()
    }
}
