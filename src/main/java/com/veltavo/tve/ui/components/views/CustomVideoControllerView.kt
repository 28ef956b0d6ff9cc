/*
 * Video container whose key handling changes only when DeviceUtils.isTablet holds for its context.
 * longPressActive marks a LEFT or RIGHT key that is being held, from its first repeat or
 * long-press event until its ACTION_UP. focusPlayButton and the progress bar request focus only
 * when their target does not already have it.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.veltavo.luna.presentation.VideoContainerView
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R

class CustomVideoControllerView : VideoContainerView {

  var controlVisible = false
  private var longPressActive = false
  /**
   * Looked up once, after the superclass constructor has run, and reused by every key event.
   */
  private val progressBar = findViewById<View>(R.id.player_progress_bar)

  var focusedEventType = -1

  private fun setFocus(view: View) {
    if (!view.isFocused) {
      view.requestFocus()
    }
  }

  fun focusPlayButton() {
    findViewById<View>(R.id.player_play)
        .also(::setFocus)
  }

  @JvmOverloads
  constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : super(context, attributeSet, defStyleAttr)

  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    // When DeviceUtils.isTablet holds, single LEFT and RIGHT presses are swallowed;
    // repeated or long presses move focus to the progress bar and are passed on.
    if (!DeviceUtils.isTablet(context)) {
      return super.dispatchKeyEvent(event)
    }
    // A null keyCode falls through with LEFT and RIGHT, so it reaches the swallowing branch below.
    when (event?.keyCode) {
      KeyEvent.KEYCODE_DPAD_RIGHT,
      KeyEvent.KEYCODE_DPAD_LEFT,
      null -> {
      }
      else -> return super.dispatchKeyEvent(event)
    }

    when {
      // The ACTION_UP that ends a held key clears the flag and is still passed to the superclass,
      // unlike the ACTION_UP of a single tap.
      event?.action == KeyEvent.ACTION_UP && longPressActive -> {
        longPressActive = false
      }
      (event?.repeatCount ?: 0) > 0 || event?.isLongPress == true -> {
        longPressActive = true
        if (!progressBar.isFocused) {
          progressBar.requestFocus()
        }
      }
      else -> {
        return false
      }
    }

    return super.dispatchKeyEvent(event)
  }
}
