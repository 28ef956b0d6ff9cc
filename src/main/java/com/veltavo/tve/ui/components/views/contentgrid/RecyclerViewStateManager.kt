package com.veltavo.tve.ui.components.views.contentgrid

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/** Keeps a list's scroll state from one of its views to the next. */
class RecyclerViewStateManager {
    private var state: Parcelable? = null

    fun save(recyclerView: RecyclerView) {
        state = recyclerView.layoutManager?.onSaveInstanceState()
    }

    fun restore(recyclerView: RecyclerView) {
        state?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) }
    }
}
