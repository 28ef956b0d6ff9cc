package com.veltavo.tve.presentation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest

/**
 * Shows a modal activity's pages in its container. With back navigation, each page after the
 * first goes on the back stack, so back returns to the one before.
 */
class ModalFragmentHolder(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
    private val backNavigationEnabled: Boolean,
) {
    fun loadPage(request: TemplateRequest, createFragment: () -> LunaPageLoaderBaseFragment) {
        val page = createFragment().apply {
            arguments = Bundle().apply { putString(LunaPageLoaderBaseFragment.ARG_ROUTE, request.url) }
        }
        val hasPage = fragmentManager.findFragmentById(containerId) != null
        fragmentManager.beginTransaction().replace(containerId, page).apply {
            if (backNavigationEnabled && hasPage) addToBackStack(request.alias)
        }.commit()
    }
}
