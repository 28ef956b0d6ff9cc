package com.veltavo.luna.templateengine.focus

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.templateengine.ComponentRenderer

/** Keeps a page's focus on the row of the selected key. */
interface FocusHelper {
    fun setItems(items: List<ComponentRenderer>?)

    fun attach(recyclerView: RecyclerView, lifecycleOwner: LifecycleOwner)

    fun setSelectedKey(key: String?)

    fun isFocusEnabled(): Boolean

    fun getSelectedKey(): String?

    fun getItems(): List<ComponentRenderer>?

    fun focusSelectedChild()
}
