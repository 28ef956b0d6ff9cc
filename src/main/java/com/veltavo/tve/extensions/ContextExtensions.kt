package com.veltavo.tve.extensions

import android.content.Context
import androidx.annotation.StringRes
import com.veltavo.tve.ui.components.views.CustomToast
import com.veltavo.tve.ui.components.views.ToastManager

fun Context.showToast(@StringRes message: Int) {
    ToastManager.show(CustomToast(this, getString(message)))
}
