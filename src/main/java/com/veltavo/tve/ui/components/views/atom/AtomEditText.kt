/*
 * Edit text for remote input that tracks in keyboardShown whether the soft keyboard is up.
 * DPAD_CENTER marks it shown. BACK while it is shown and the input method is active clears the
 * flag, calls the bound onTextSubmit and consumes the event; the NEXT and PREVIOUS editor actions
 * also submit. Losing focus hides the keyboard. On tablets each change is announced with a
 * MessageToast. bindData must run before BACK is handled, because onTextSubmit is lateinit.
 */
package com.veltavo.tve.ui.components.views.atom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.veltavo.common.ContextUtils
import com.veltavo.tve.StyleableAttrs
import com.veltavo.tve.ui.components.models.EditTextModel
import com.veltavo.tve.ui.components.utils.MessageToast
import com.travelchannel.watcher.R

class AtomEditText : AppCompatEditText {
  private lateinit var onTextSubmit: () -> Unit
  private var keyboardShown = false
  private var forceFocused = false
  private var textChangeListener: TextChangeListener? = null

  @JvmOverloads
  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
  ) : super(context, attrs, defStyleAttr) {
    context.obtainStyledAttributes(attrs, StyleableAttrs.AtomEditText).apply {
      try {
        // Reads index 0 of StyleableAttrs.AtomEditText; when true, isFocused reports true whatever
        // the real focus state.
        forceFocused = getBoolean(0, false)
      } finally {
        recycle()
      }
    }
  }

  private fun onEditorAction(data: EditTextModel, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
    // Any other action, such as DONE, returns false so the default editor handling runs.
    val handled = when (actionId) {
      EditorInfo.IME_ACTION_NEXT,
      EditorInfo.IME_ACTION_PREVIOUS -> {
        data.onTextSubmit.invoke()
        true
      }
      else -> false
    }
    return handled
  }

  override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {

    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // isActive with no view argument is true when any view in the window is served by the input
    // method.
    if (keyboardShown && imm.isActive) {
      if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
        if (keyboardShown) {
          keyboardShown = false
          showMessage(resources.getString(R.string.keyboard_hidden))
        }
        onTextSubmit.invoke()
        return true
      }
    }

    if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if (!keyboardShown) {
        showMessage(resources.getString(R.string.show_keyboard))
      }
      // The flag is set on every DPAD_CENTER, but the message shows only on the first press after
      // the keyboard was marked hidden.
      keyboardShown = true
    }

    return super.dispatchKeyEventPreIme(event)
  }

  fun showMessage(message: String) {
    context?.let {
      if (ContextUtils.isTablet(it)) {
        MessageToast(it, message)
      }
    }
  }

  fun bindData(data: EditTextModel) {
    onTextSubmit = data.onTextSubmit
    hint = data.hint
    // A new bind replaces the watcher of the model bound before.
    removeTextChangedListener(textChangeListener)
    textChangeListener = TextChangeListener(data).also { addTextChangedListener(it) }
    setOnEditorActionListener { v, actionId, event -> onEditorAction(data, v, actionId, event) }
  }

  fun hideKeyboard() {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    if (imm.isActive) {
      if (keyboardShown) {
        showMessage(resources.getString(R.string.keyboard_hidden))
      }
      imm.hideSoftInputFromWindow(this.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    // Acknowledge that the keyboard is no longer visible.
    keyboardShown = false
  }

  override fun isFocused(): Boolean = forceFocused || super.isFocused()

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
    if (!focused) {
      hideKeyboard()
    }
  }
}
