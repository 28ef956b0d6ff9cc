/*
 * Renders a search bar whose layout comes from getLayoutId, so subclasses can swap the layout and
 * keep the same binding. bindData copies the SearchBarData fields into an EditTextModel for the
 * text field. It also routes D-pad down presses back to the caller through the onDPadKey callback.
 */
package com.veltavo.tve.ui.components.views.molecule

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.veltavo.tve.ui.components.models.EditTextModel
import com.veltavo.tve.ui.components.models.SearchBarData
import com.veltavo.tve.ui.components.views.atom.AtomEditText
import com.veltavo.tve.presentation.views.model.DPadButton
import com.travelchannel.watcher.R

open class MoleculeSearchBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseMoleculeView<SearchBarData>(context, attrs, defStyleAttr) {

    override fun bindData(data: SearchBarData) {
        // If the inflated layout has no editTextAtom view, findViewById returns null, so nothing
        // is bound and no key listener is installed.
        findViewById<AtomEditText>(R.id.editTextAtom)?.apply {
            val model = EditTextModel(
                text = data.text,
                hint = data.hint,
                inputType = data.inputType,
                imeOptions = data.imeOptions,
                maxLength = data.maxLength,
            )
            bindData(model)
            // Only the key-down of DPAD_DOWN is consumed. Its key-up and every other key return
            // false, so the field keeps its normal key handling.
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ) {
                    data.onDPadKey.invoke(DPadButton.DOWN)
                    true
                } else {
                    false
                }
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.layout_search_bar

}
