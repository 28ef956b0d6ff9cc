package com.veltavo.adtech.sdk.brightline.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.ralranex.adtech.ad.ui.R
import com.veltavo.adtech.sdk.brightline.BrightLineStateSource

/**
 * The BrightLine overlay's view: the hosting view that the BrightLine SDK renders its ad (or its
 * error page) into, with the ad counter and the time left over it. Hidden until an ad starts.
 */
class BrightLineView(context: Context) : FrameLayout(context) {
    private val hostingView = FrameLayout(context).apply { visibility = View.GONE }
    private val adCounter = TextView(context)
    private val countdown = TextView(context)

    init {
        visibility = View.GONE
        addView(hostingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(adCounter, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(countdown, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun getBrightLineHostingView(): ViewGroup = hostingView

    /** Shows the state's current ad counter and time left. */
    fun bind(state: BrightLineStateSource) {
        adCounter.text = state.adCounter.value?.let { (index, total) -> context.getString(R.string.ad_counter_text, index, total) }
        countdown.text = state.countdownText.value
    }

    /** Shows the overlay with what the SDK rendered into the hosting view, its ad. */
    fun show() {
        visibility = View.VISIBLE
        hostingView.isVisible = true
    }

    /** Shows what the SDK rendered into the hosting view: its error page. */
    fun showError() {
        hostingView.isVisible = true
    }

    fun hide() {
        hostingView.isVisible = false
        visibility = View.GONE
    }

    class Factory {
        fun create(context: Context): View = BrightLineView(context)
    }
}
