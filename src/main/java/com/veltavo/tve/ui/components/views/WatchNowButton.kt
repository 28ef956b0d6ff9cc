/*
 * Wraps a single inflated button and fills it from a WatchNowButtonModel in bind(). The label and
 * its content description both come from the action's labelRes. The start drawable is the carousel
 * action icon only when the action has an item that is playable; a missing or non-playable item
 * gets the lock icon. Taps on the inner button are forwarded to this view's performClick, so click
 * listeners set on WatchNowButton itself fire.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.veltavo.tve.databinding.WatchNowButtonBinding
import com.veltavo.tve.extensions.DrawableExtensions
import com.travelchannel.watcher.R

class WatchNowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    private val binding: WatchNowButtonBinding =
        WatchNowButtonBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    fun bind(data: WatchNowButtonModel) {
        binding.button.apply {
            text = context.getString(data.action.labelRes)
            contentDescription = context.getString(data.action.labelRes)
            val contentItem = data.action.item
            // Only the left slot receives a drawable, sized to its intrinsic bounds; top, right
            // and bottom are set to null.
            setCompoundDrawablesWithIntrinsicBounds(
                if (contentItem != null && contentItem.isPlayable) {
                    DrawableExtensions.loadDrawable(
                        this@WatchNowButton,
                        R.drawable.ic_carousel_action
                    )
                } else {
                    DrawableExtensions.loadDrawable(
                        this@WatchNowButton,
                        R.drawable.ic_lock_black
                    )
                }, null, null, null
            )

            setOnClickListener {
                this@WatchNowButton.performClick()
            }
        }
    }
}
