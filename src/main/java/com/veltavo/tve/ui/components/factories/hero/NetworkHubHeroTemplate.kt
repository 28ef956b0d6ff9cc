/*
 * A factory for HeroTertiary components with one renderer. It builds a HeroTertiaryCardView from
 * the context in the arguments; the constructor's context is not used. On bind, the first
 * collection item's title and images fill the view.
 */
package com.veltavo.tve.ui.components.factories.hero

import android.content.Context
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.ui.components.models.HeroTertiaryModel
import com.veltavo.tve.ui.components.views.component.hero.HeroTertiaryCardView

/** Renders a hero-tertiary component as a network hub's hero, from its first item: the network. */
class NetworkHubHeroTemplate(
    templateId: String,
    @Suppress("UNUSED_PARAMETER") context: Context,
) : ComponentFactory(templateId, listOf(ComponentType.HeroTertiary)) {
    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this) {
            override fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent {
                val view = HeroTertiaryCardView(arguments.context())
                return object : BaseComponent(view) {
                    override fun bind(componentRenderer: ComponentRenderer) {
                        // With no items, bind returns early and the view keeps whatever model it
                        // was given before.
                        val network = componentRenderer.collectionItems.firstOrNull() ?: return
                        view.bindModel(HeroTertiaryModel(network.title, network.images))
                    }
                }
            }
        },
    )
}
