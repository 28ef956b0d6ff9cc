package com.veltavo.tve.ui.components.factories

import com.veltavo.luna.data.models.CollectionItem

/** Takes the click on a component's item, at its position, with the text of the control clicked. */
interface ComponentClickListener {
    fun onItemClicked(item: CollectionItem, position: Int, buttonText: String)
}
