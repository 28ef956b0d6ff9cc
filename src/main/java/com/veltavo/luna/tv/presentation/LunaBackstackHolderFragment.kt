/*
 * Supplies the TV page loader to the shared backstack holder and empties its per-instance view
 * cache whenever the fragment's view is destroyed.
 */
package com.veltavo.luna.tv.presentation

import android.view.View

import com.veltavo.luna.presentation.LunaBaseBackstackHolderFragment

internal class LunaBackstackHolderFragment : LunaBaseBackstackHolderFragment() {

    val viewCache = mutableMapOf<Int, View>()

    override fun createPageLoader() = LunaPageLoaderFragment()

    override fun clearViews() = viewCache.clear()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
