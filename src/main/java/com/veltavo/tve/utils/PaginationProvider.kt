package com.veltavo.tve.utils

import com.veltavo.luna.templateengine.ComponentFactory

/** Makes the paging state of the component that the arguments make. */
class PaginationProvider<T>(private val create: () -> T) {
    fun provide(@Suppress("UNUSED_PARAMETER") arguments: ComponentFactory.Arguments): T = create()
}
