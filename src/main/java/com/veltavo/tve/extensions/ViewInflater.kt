package com.veltavo.tve.extensions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewInflater {
    /** Replaces the group's children with the layout's views. */
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int) {
        parent.removeAllViews()
        LayoutInflater.from(parent.context).inflate(layout, parent, true)
    }
}
