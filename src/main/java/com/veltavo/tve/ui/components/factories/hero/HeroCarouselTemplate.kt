/*
 * Registers as a factory for Hero components. Its single renderer builds a HeroCarouselCardView
 * for each component and passes this template as the ComponentClickListener, so card clicks come
 * back to onItemClicked and go on to CardViewsClickPresenter through dispatchItemClick. The click
 * listener from the arguments is passed to the view only when it is a PageRequestListener, and as
 * null otherwise. On bind the view gets the renderer and the renderer's items, mapped in order to
 * CarouselItemModel.
 */
package com.veltavo.tve.ui.components.factories.hero

import android.content.Context
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.tve.presentation.presenters.CardViewsClickPresenter
import com.veltavo.tve.ui.components.factories.ComponentClickListener
import com.veltavo.tve.ui.components.models.CarouselItemModel
import com.veltavo.tve.ui.components.views.component.hero.HeroCarouselCardView
import com.veltavo.tve.ui.components.views.contentgrid.dispatchItemClick
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Renders a hero component as the hero carousel, one page per item. An item's click goes to the
 * card click decision, and a sign-in that an item needs goes to the page.
 */
class HeroCarouselTemplate(
    templateId: String,
    private val context: Context,
) : ComponentFactory(templateId, listOf(ComponentType.Hero)), ComponentClickListener, KoinComponent {
    /**
     * Resolved from Koin on first use, which is the first click.
     */
    private val clickPresenter: CardViewsClickPresenter by inject()

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this) {
            override fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent {
                // The view is built with the context from the arguments, while click dispatch uses
                // the context given to the template's constructor.
                val view = HeroCarouselCardView(
                    arguments.context(),
                    this@HeroCarouselTemplate,
                    arguments.lifecycleOwner(),
                    arguments.clickListener() as? PageRequestListener,
                )
                return object : BaseComponent(view) {
                    override fun bind(componentRenderer: ComponentRenderer) {
                        view.setComponentRenderer(componentRenderer)
                        // Every item becomes one carousel model that carries the id, title, image,
                        // route and component type.
                        view.bindModel(componentRenderer.collectionItems.map(::carouselItem))
                    }
                }
            }
        },
    )

    /**
     * position and buttonText are ignored: what happens on the click depends only on the item.
     */
    override fun onItemClicked(item: CollectionItem, position: Int, buttonText: String) =
        clickPresenter.dispatchItemClick(context, item)

    private fun carouselItem(item: CollectionItem) = CarouselItemModel(
        id = item.id,
        title = item.title,
        imageUrl = item.imageUrl,
        route = item.route,
        componentType = item.componentType(),
    )
}
