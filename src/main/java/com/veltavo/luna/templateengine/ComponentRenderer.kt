package com.veltavo.luna.templateengine

import com.veltavo.luna.StateUpdate
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Component

/** Makes the view of its template's component, as one row of the page, and passes it updates. */
abstract class ComponentRenderer(private val factory: ComponentFactory) {
    val templateId: String get() = factory.templateId

    var gridEnabled = false
        private set
    var columns = 0
        private set

    val collectionItems: List<CollectionItem> get() = items()

    val componentData: Component get() = component()

    val showTabAsDropdown: Boolean get() = component().showTabAsDropdown

    fun component(): Component = factory.component

    fun items(): List<CollectionItem> = component().items.orEmpty()

    fun setGridEnabled(enabled: Boolean) {
        gridEnabled = enabled
    }

    fun setColumnCount(count: Int) {
        columns = count
    }

    /** Whether the page may show this renderer's items in the same row as the other's; the page merges no rows. */
    open fun canMergeWith(componentRenderer: ComponentRenderer): Boolean = false

    abstract fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent

    open fun onStateUpdate(state: StateUpdate) {}

    /** Takes the component's data from a reload of its page, and passes it on as an update. */
    internal fun update(state: StateUpdate) {
        factory.component = state.component
        onStateUpdate(state)
    }

    open fun onConfigurationChanged() {}

    /** Told of a click on one of a component's items or tabs. */
    interface ClickListener {
        fun onItemClicked(componentRenderer: ComponentRenderer, position: Int, index: Int)
    }
}
