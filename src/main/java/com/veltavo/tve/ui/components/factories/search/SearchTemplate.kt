/*
 * Builds the search component for the template engine. The factory registers for the Search
 * component type under the given template id. Its one renderer stacks a search bar over a standard
 * content grid of results. The bar, the grid and the arguments' lifecycle owner then go to
 * SearchComponent, which the engine binds.
 */
package com.veltavo.tve.ui.components.factories.search

import android.content.Context
import android.widget.LinearLayout
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.ui.components.factories.contentgrid.ContentFormat
import com.veltavo.tve.ui.components.factories.contentgrid.ContentGridConfig
import com.veltavo.tve.ui.components.views.contentgrid.StandardContentGridView
import com.veltavo.tve.ui.components.views.molecule.MoleculeSearchBar

/** Renders a search component as the search bar, with a rail of what the search finds under it. */
class SearchTemplate(
    templateId: String,
    @Suppress("UNUSED_PARAMETER") context: Context,
) : ComponentFactory(templateId, listOf(ComponentType.Search)) {
    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this) {
            override fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent {
                // Vertical, so the results sit under the bar rather than beside it.
                val view = LinearLayout(arguments.context()).apply { orientation = LinearLayout.VERTICAL }
                val searchBar = MoleculeSearchBar(arguments.context())
                // The results grid takes the standard format, and the config's defaults for every
                // other setting.
                val results = StandardContentGridView(arguments.context(), ContentGridConfig(contentFormat = ContentFormat.STANDARD))
                // Added first, so the bar is on top.
                view.addView(searchBar)
                view.addView(results)
                return SearchComponent(view, searchBar, results, arguments.lifecycleOwner())
            }
        },
    )
}
