package com.veltavo.luna.templateengine

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.data.models.Component
import com.veltavo.luna.data.models.ComponentType

/**
 * A template: made for one page component whose type it takes, it decides whether the component
 * shows and gives the renderers that make its views.
 */
abstract class ComponentFactory(
    val templateId: String,
    val componentTypes: List<ComponentType>,
) {
    lateinit var component: Component
        internal set

    /** A component shows until it has loaded with no items. */
    open fun shouldRender(): Boolean = !component.isLoaded() || !component.items.isNullOrEmpty()

    fun templateFormat(): String? = component.format()

    abstract fun createRenderers(): List<ComponentRenderer>

    /** What a renderer makes its component with. */
    class Arguments(
        private val context: Context,
        private val componentKey: String,
        private val lifecycleOwner: LifecycleOwner,
        private val clickListener: ComponentRenderer.ClickListener,
    ) {
        fun context(): Context = context

        fun componentKey(): String = componentKey

        fun lifecycleOwner(): LifecycleOwner = lifecycleOwner

        fun clickListener(): ComponentRenderer.ClickListener = clickListener
    }
}
