package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import java.lang.ref.WeakReference

/** A view that BrightLine's parts reach without keeping it alive. */
interface ViewProvider {
    fun getView(): WeakReference<ViewGroup>
}
