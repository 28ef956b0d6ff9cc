package com.veltavo.tve.domain.model

import com.veltavo.luna.data.models.CollectionItem

/** A click on a settings menu entry: its place in the menu and its item. */
data class MenuClickModel(val index: Int, val item: CollectionItem)
