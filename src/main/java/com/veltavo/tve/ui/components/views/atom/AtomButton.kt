/*
 * Button filled from a ButtonModel. A null text keeps the current label, and each bind replaces
 * the click listener with the model's onClick.
 */
package com.veltavo.tve.ui.components.views.atom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.veltavo.tve.ui.components.models.ButtonModel

class AtomButton
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : AppCompatButton(context, attrs, defStyleAttr) {

  fun bindData(data: ButtonModel) {
    data.text?.let { text = it }
    setOnClickListener { data.onClick.invoke() }
  }
}
