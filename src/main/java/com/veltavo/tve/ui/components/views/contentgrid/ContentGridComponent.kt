package com.veltavo.tve.ui.components.views.contentgrid

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.StateUpdate
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.TemplateLink
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.templateengine.TemplateTitle
import com.veltavo.luna.tv.presentation.LunaModalActivity
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.pagination.Pagination
import com.veltavo.tve.presentation.LunaModalActivity as ModalPage
import com.veltavo.tve.presentation.presenters.CardClickResult
import com.veltavo.tve.presentation.presenters.CardViewsClickPresenter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A content grid's row: its view shows the renderer's component, and again each update. A card's
 * click goes to the card click decision; a normal click opens the item's page as a modal page.
 */
class ContentGridComponent(
    view: ContentGridView,
    val componentKey: String,
    private val lifecycleOwner: LifecycleOwner,
    val pagination: Pagination,
    private val updateStateHolder: LiveEvent<StateUpdate>,
) : BaseComponent(view), KoinComponent {
    private val clickPresenter: CardViewsClickPresenter by inject()

    override fun bind(componentRenderer: ComponentRenderer) {
        val grid = view as ContentGridView
        val columns = if (componentRenderer.gridEnabled) componentRenderer.columns else 0
        grid.bind(componentRenderer.component(), columns)
        updateStateHolder.observe(lifecycleOwner) { grid.bind(it.component, columns) }
        // A grid's cards are not highlighted views, and their items are no video models.
        grid.onCardClick = { item ->
            clickPresenter.dispatchCardClick(null, item, false) { clicked, result -> view.context.openItemPage(clicked, result) }
        }
    }
}

/** After a normal card click, opens the item's page as a modal page. */
internal fun Context.openItemPage(item: Any, result: CardClickResult) {
    if (result != CardClickResult.Normal || item !is CollectionItem) return
    val request = TemplateRequest(item.route, item.id, TemplateLink.Title(TemplateTitle(item.title)), isModal = true)
    startActivity(ModalPage.newIntent(LunaModalActivity::class.java, this, request))
}
