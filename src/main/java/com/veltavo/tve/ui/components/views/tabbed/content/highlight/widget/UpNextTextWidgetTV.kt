/*
 * Shows a fixed up-next text label for a VideoModel: bindModel styles it, sets its text, shows it
 * only when isUpNextVisible is true, then sets its focusability. The binding is assigned by
 * bindingView, and focusability follows whether the device counts as a tablet.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.highlight.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import com.veltavo.tve.databinding.UpNextTextBinding
import com.veltavo.tve.extensions.applyTextStyle
import com.veltavo.tve.ui.components.models.TextModel
import com.veltavo.tve.ui.components.models.VideoModel
import com.veltavo.tve.ui.components.views.BaseWidgetView
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R

class UpNextTextWidgetTV @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseWidgetView<VideoModel>(
        context, attrs, defStyleAttr
    ) {

    private lateinit var binding: UpNextTextBinding
    /**
     * Computed once on first use and reused for every later bind.
     */
    private val isTextFocusable: Boolean by lazy { DeviceUtils.isTablet(context) }

    override fun bindModel(model: VideoModel) {
        setHeadLine(model)
        updateFocusability()
    }

    /**
     * Sets both focus flags from the same value so that normal focus and touch-mode focus agree.
     */
    fun updateFocusability() {
        binding.textUpNext.apply {
            isFocusable = isTextFocusable
            isFocusableInTouchMode = isTextFocusable
        }
    }

    override val bindingView: View get() {
        // Each read inflates a fresh layout and replaces binding.
        binding = UpNextTextBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    private fun setHeadLine(model: VideoModel) {
        binding.textUpNext.apply {
            applyTextStyle(this)
            bindText(TextModel(context.getString(R.string.up_next)))
            isVisible = model.isUpNextVisible
        }
    }
}
