/*
 * Binds a TabbedPageView with the renderer's dropdown flag and tab list, and sends tab clicks back
 * through the click listener. bind must run before onItemClicked, because the lateinit
 * componentRenderer is read there and throws if it was never set.
 */
package com.veltavo.tve.ui.components.factories.tabbed.page

import com.veltavo.luna.templateengine.ComponentBinder
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.ui.components.views.tabbed.page.TabbedPageView
import org.koin.core.component.KoinComponent

class TabbedPageComponent(
    private val component: TabbedPageView,
    private val clickListener: ComponentRenderer.ClickListener,
) : ComponentBinder(component), KoinComponent {

    /**
     * Set only by bind; it is the renderer passed to the click listener on every tab click.
     */
    lateinit var componentRenderer: ComponentRenderer

    override fun bind(componentRenderer: ComponentRenderer) {
        this.componentRenderer = componentRenderer
        component.bind(
            TabbedPageView.TabbedPageModel(
                showTabAsDropdown = componentRenderer.showTabAsDropdown,
                tabsList = componentRenderer.componentData.tabs,
            ),
        )
    }

    fun onItemClicked(index: Int) {
        // The same tab index is passed for both index arguments of the listener.
        clickListener.onItemClicked(
            componentRenderer,
            index,
            index,
        )
    }
}
