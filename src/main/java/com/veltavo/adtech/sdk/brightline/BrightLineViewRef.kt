/*
 * Hands out one weak reference to a BrightLine view on every call; its get() returns null once the
 * view is collected.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import java.lang.ref.WeakReference

class BrightLineViewRef(view: BrightLineView) : ViewProvider {
    val viewRef = WeakReference<ViewGroup>(view)
    override fun getView(): WeakReference<ViewGroup> = viewRef
}
