package com.veltavo.tve.ui.components.utils

import android.content.Context
import com.veltavo.tve.ui.components.views.CustomToast
import com.veltavo.tve.ui.components.views.ToastManager

/** A short message in the app's toast, shown as soon as it is made. */
class MessageToast(context: Context, message: String) {
    init {
        ToastManager.show(CustomToast(context, message))
    }
}
