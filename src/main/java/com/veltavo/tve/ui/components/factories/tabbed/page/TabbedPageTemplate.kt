/*
 * Builds the tabs component for the template engine. Its one renderer makes a TabbedPageView and
 * wraps it in a TabbedPageComponent with the arguments' click listener. It then points the view's
 * onTabClicked at the component's onItemClicked, so a tab's index reaches the component.
 */
package com.veltavo.tve.ui.components.factories.tabbed.page

import android.content.Context
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.ui.components.views.tabbed.page.TabbedPageView

/** Renders a tabs component as the tabbed page's tabs, whose clicks go to the page. */
class TabbedPageTemplate(
    templateId: String,
    @Suppress("UNUSED_PARAMETER") context: Context,
) : ComponentFactory(templateId, listOf(ComponentType.Tabs)) {
    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this) {
            override fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent {
                val view = TabbedPageView(arguments.context())
                return TabbedPageComponent(view, arguments.clickListener())
                    .also { view.onTabClicked = it::onItemClicked }
            }
        },
    )
}
