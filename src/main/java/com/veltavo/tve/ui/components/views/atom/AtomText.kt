/*
 * Text view filled from a TextModel; a null text leaves the current text in place.
 */
package com.veltavo.tve.ui.components.views.atom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.veltavo.tve.ui.components.models.TextModel

class AtomText
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

  fun bindText(data: TextModel) {
    data.text?.let { text = it }
  }
}
