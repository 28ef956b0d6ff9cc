/*
 * Leanback vertical grid that takes over DPAD DOWN presses while scrollItems is true. Each such
 * press returns false without calling the superclass. The release of DOWN, and any DOWN press
 * while scrolling is off, resets the activity's stickyLayout to y = 0 and dispatches normally.
 * Every other key goes straight to the superclass.
 */
package com.veltavo.tve.ui.components.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.leanback.widget.VerticalGridView
import com.veltavo.common.activity.ActivityUtils
import com.travelchannel.watcher.R

open class CustomVerticalGridView : VerticalGridView {

  private var scrollItems = true
  private var lastSelectedPosition = 0

  @JvmOverloads
  constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(
    context,
    attributeSet,
    defStyleAttr
  )

  init {
    itemAnimator = null
  }

  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    // Check if the key pressed was the DOWN key
    return if (event?.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      if (event.action == KeyEvent.ACTION_DOWN && scrollItems) {

        // Example: selection moved from 3 to 4 on an idle grid, so lastSelectedPosition becomes 4
        // and the grid jumps to 4. A second press with selection still at 4 scrolls nothing.
        if (scrollState == SCROLL_STATE_IDLE && selectedPosition != lastSelectedPosition) {
          lastSelectedPosition = selectedPosition
          scrollToPosition(selectedPosition)
        }
        false
      } else {
        (context as? Activity)?.let { ActivityUtils.getContentView(it) }
          ?.findViewById<LinearLayout>(R.id.stickyLayout)?.y = 0f
        super.dispatchKeyEvent(event)
      }
    } else {
      super.dispatchKeyEvent(event)
    }
  }

  fun setScrollItem(scrollItem: Boolean) {
    scrollItems = scrollItem
  }

  /**
   * Manages and enables scrolling on browse screens
   */
  fun enableScrollOnBrowse(browsepage: Boolean) {
    // Passing false leaves scrollItems as it was; only setScrollItem can turn it off.
    if (browsepage) {
      scrollItems = true
    }
  }
}
