package com.veltavo.luna.utils

import android.view.View
import android.view.ViewGroup

/** The first view of the type in this view's tree, itself included, depth first. */
fun <T : View> View.findChildOfType(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            getChildAt(index).findChildOfType(type)?.let { return it }
        }
    }
    return null
}
