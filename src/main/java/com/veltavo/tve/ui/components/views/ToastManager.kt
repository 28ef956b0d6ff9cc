package com.veltavo.tve.ui.components.views

/**
 * The toast on screen. A new toast replaces it; a persistent one stays until it is dismissed.
 */
object ToastManager {
    var currentToast: CustomToast? = null
    var isPersistent = false

    fun show(toast: CustomToast, persistent: Boolean = false) {
        currentToast?.cancel()
        currentToast = toast
        isPersistent = persistent
        toast.display()
    }
}
