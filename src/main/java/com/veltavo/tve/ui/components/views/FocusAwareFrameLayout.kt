package com.veltavo.tve.ui.components.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/** A frame around one control that hands the focus it is given to that control. */
class FocusAwareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        getChildAt(0)?.requestFocus(direction, previouslyFocusedRect)
            ?: super.requestFocus(direction, previouslyFocusedRect)
}
