/*
 * Shows a message as a long platform toast, without going through ToastManager.
 */
package com.veltavo.tve.ui.components.utils

import android.content.Context
import android.widget.Toast

object ToastPresenter {
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
