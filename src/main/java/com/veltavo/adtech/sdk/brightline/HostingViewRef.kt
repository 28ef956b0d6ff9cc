/*
 * Weakly holds the hosting view a BrightLineView returned at construction; if the view later
 * returns another hosting view, this still holds the first.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import java.lang.ref.WeakReference

class HostingViewRef(view: BrightLineView) : ViewProvider {
    val viewRef = WeakReference(view.getBrightLineHostingView())
    override fun getView(): WeakReference<ViewGroup> = viewRef
}
