package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.travelchannel.watcher.R

class RailLoadingShimmerTV
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

  init {
    // The indicator layout is inflated straight into this frame when the view is built.
    LayoutInflater.from(context).inflate(R.layout.async_load_indicator, this, true)
  }
}
