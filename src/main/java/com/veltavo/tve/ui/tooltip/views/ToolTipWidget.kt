/*
 * Shows a message in an inflated tooltip layout and toggles that layout's inner tooltip view. Call
 * showMessage before show, because show can announce the message to accessibility services.
 */
package com.veltavo.tve.ui.tooltip.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.veltavo.tve.databinding.ToolTipBinding
import org.koin.core.KoinComponent

class ToolTipWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Passing true attaches the inflated layout as a child of this FrameLayout.
     */
    val binding: ToolTipBinding = ToolTipBinding.inflate(
        LayoutInflater.from(
            context
        ),
        this,
        true
    )

    fun showMessage(message: String) {
        with(binding) {
            textView.text = message
            // The description doubles as the text that show announces.
            tooltipView.contentDescription = message
        }
    }

    fun hide() {
        binding.tooltipView.visibility = View.GONE
    }

    fun show(shouldAnnounceTooltipText: Boolean) {
        with(binding.tooltipView) {
            visibility = View.VISIBLE
            // Announces the message last passed to showMessage.
            if (shouldAnnounceTooltipText) announceForAccessibility(contentDescription)
        }
    }
}
