/*
 * TextWatcher feeding edits to an EditTextModel: onBeforeTextChanged before each change, then
 * onTextChanged and the text as a string pushed to textSubject.
 */
package com.veltavo.tve.ui.components.views.atom

import android.text.Editable
import android.text.TextWatcher
import com.veltavo.tve.ui.components.models.EditTextModel

class TextChangeListener(private val data: EditTextModel) : TextWatcher {
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    data.onTextChanged?.invoke(s)
    data.textSubject?.onNext(s.toString())
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    data.onBeforeTextChanged?.invoke(s)
  }

  override fun afterTextChanged(s: Editable?) { }
}
