package com.veltavo.tve.ui.components.views.contentgrid

import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.StateUpdate
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.pagination.Pagination

/** A content grid's row: its view shows the renderer's component, and again each update. */
class ContentGridComponent(
    view: ContentGridView,
    val componentKey: String,
    private val lifecycleOwner: LifecycleOwner,
    val pagination: Pagination,
    private val updateStateHolder: LiveEvent<StateUpdate>,
) : BaseComponent(view) {
    override fun bind(componentRenderer: ComponentRenderer) {
        val grid = view as ContentGridView
        val columns = if (componentRenderer.gridEnabled) componentRenderer.columns else 0
        grid.bind(componentRenderer.component(), columns)
        updateStateHolder.observe(lifecycleOwner) { grid.bind(it.component, columns) }
    }
}
