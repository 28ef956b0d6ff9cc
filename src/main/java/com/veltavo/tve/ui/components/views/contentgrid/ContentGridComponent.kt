package com.veltavo.tve.ui.components.views.contentgrid

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.StateUpdate
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.TemplateLink
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.templateengine.TemplateTitle
import com.veltavo.luna.tv.presentation.LunaModalActivity
import com.veltavo.luna.tv.presentation.PlayerModalActivity
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.pagination.Pagination
import com.veltavo.tve.presentation.LunaModalActivity as ModalPage
import com.veltavo.tve.presentation.presenters.CardClickResult
import com.veltavo.tve.presentation.presenters.CardViewsClickPresenter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A content grid's row: its view shows the renderer's component, and again each update. A card's
 * click goes to the card click decision (see [dispatchItemClick]).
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
        grid.onCardClick = { item -> clickPresenter.dispatchItemClick(view.context, item) }
    }
}

/**
 * Gives a card's item to the card click decision; a normal click plays a video item's video (or
 * the video that the decision loaded for it), and opens another item's page as a modal page. Such
 * cards are not highlighted views, and their items are no video models.
 */
internal fun CardViewsClickPresenter.dispatchItemClick(context: Context, item: CollectionItem) =
    dispatchCardClick(null, item, false) { clicked, result ->
        if (result != CardClickResult.Normal) return@dispatchCardClick
        when (clicked) {
            is ShowSearchResult -> context.startActivity(PlayerModalActivity.newIntent(context, clicked.id, clicked.title, null))
            is CollectionItem -> clicked.videoId()?.let { context.startActivity(PlayerModalActivity.newIntent(context, it, clicked.title, null)) } ?: run {
                val request = TemplateRequest(clicked.route, clicked.id, TemplateLink.Title(TemplateTitle(clicked.title)), isModal = true)
                context.startActivity(ModalPage.newIntent(LunaModalActivity::class.java, context, request))
            }
        }
    }
