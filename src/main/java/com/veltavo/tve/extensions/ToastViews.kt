package com.veltavo.tve.extensions

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/** Styles the parts of a CustomToast. */
object ToastViews {
    fun applyBackground(view: View, color: Int, cornerRadius: Float) {
        view.background = GradientDrawable().apply {
            setColor(color)
            this.cornerRadius = cornerRadius
        }
    }

    /** Shows the text in the view with the colour and the size, in pixels. */
    fun styleMessage(view: TextView, text: String, color: Int, textSize: Float) {
        view.text = text
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        view.visibility = View.VISIBLE
    }

    /** Styles the text, then fades it in after the delay. */
    fun animateMessage(view: TextView, text: String, color: Int, textSize: Float, delay: Long) {
        styleMessage(view, text, color, textSize)
        view.alpha = 0f
        view.animate().setStartDelay(delay).setDuration(300).alpha(1f)
    }
}
