/*
 * Gives one side nav item a container view and, the first time that view is made, adds the
 * subclass's page loader as its first child, passing on the route from its own arguments.
 */
package com.veltavo.luna.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment

/** Holds the pages opened from one side nav item; the first is the item's own page. */
abstract class LunaBaseBackstackHolderFragment : Fragment() {
    abstract fun createPageLoader(): LunaPageLoaderBaseFragment
    abstract fun clearViews()

    /**
     * The generated ID is what the child transaction below uses as its container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment manager restores existing children when the view is made again, so a second
        // first page is added only when the manager is empty.
        if (childFragmentManager.fragments.isEmpty()) {
            val route = requireArguments().getString(ARG_ROUTE)
            val page = createPageLoader().apply {
                arguments = Bundle().apply { putString(LunaPageLoaderBaseFragment.ARG_ROUTE, route) }
            }
            childFragmentManager.beginTransaction().add(view.id, page).commitNow()
        }
    }

    companion object {
        const val ARG_ROUTE = "route"
    }
}
