/*
 * Helpers that show a string resource or a layout as a toast.
 */
package com.veltavo.tve.extensions

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.veltavo.tve.ui.components.views.CustomToast
import com.veltavo.tve.ui.components.views.ToastManager

fun Context.showToast(@StringRes message: Int) {
    // Resolves the string, then hands a CustomToast to ToastManager.
    ToastManager.show(CustomToast(this, getString(message)))
}

/** Shows the layout as a toast. */
@Suppress("DEPRECATION")
fun Context.showCustomToast(@LayoutRes layout: Int) {
    Toast(this).apply {
        // A null root means the layout's root layout params are ignored.
        view = LayoutInflater.from(this@showCustomToast).inflate(layout, null)
        duration = Toast.LENGTH_LONG
    }.show()
}
