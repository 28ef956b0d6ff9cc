package com.veltavo.luna.utils

import android.view.View
import androidx.core.view.doOnAttach

/** Runs an action on a view once it is attached to a window: at once if it already is. */
class ViewActionRunner(private val view: View) {
    fun perform(action: () -> Unit) {
        view.doOnAttach { action() }
    }
}
