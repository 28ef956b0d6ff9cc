/*
 * Shows a video name and a show name over the player, driven by a MetadataOverlayViewModel. The
 * layout is inflated into this ConstraintLayout when the view is constructed, and the view model
 * arrives through attachViewModel. Each attach to a window starts the shared lifecycleOwner and
 * subscribes to the view model's name and visibility streams. On phones it also moves both titles
 * past the back button, and detaching stops lifecycleOwner.
 */
package com.veltavo.tve.player.overlay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.common.ContextUtils
import com.veltavo.tve.player.overlay.MetadataOverlay
import com.veltavo.tve.player.overlay.MetadataOverlayViewModel
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R

class PlayerMetadataOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val lifecycleOwner: com.veltavo.player.ui.common.util.ViewLifecycleOwner = com.veltavo.player.ui.common.util.ViewLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr), MetadataOverlay {

    /**
     * Looked up lazily so the search runs after the init block has inflated the layout that holds
     * these ids.
     */
    private val videoNameView by lazy {
        findViewById<TextView>(R.id.textview_player_meta_data_video_name)
    }
    private val showNameView by lazy {
        findViewById<TextView>(R.id.textview_player_meta_data_show_name)
    }
    /**
     * Must be set through attachViewModel before the view is attached to a window, because
     * onAttachedToWindow binds to it at once; otherwise the lateinit access throws.
     */
    private lateinit var viewModel: MetadataOverlayViewModel

    init {
        LayoutInflater.from(context).inflate(R.layout.player_metadata_overlay, this, true)
    }

    private fun bindViewModel() {
        viewModel.videoName().observe(lifecycleOwner) { videoName ->
            videoNameView?.run {
                text = videoName
                contentDescription = videoName
            }
        }

        viewModel.showName().observe(lifecycleOwner) { showName ->
            showNameView?.run {
                text = showName
                contentDescription = showName
            }
        }

        // One flag governs both titles together; they are made focusable only when it is true and
        // accessibility is on, so a screen reader reaches them only while they are shown.
        viewModel.metadataVisible().observe(lifecycleOwner) { hasshowName ->
            showNameView?.run {
                visibility = if (hasshowName) View.VISIBLE else View.GONE
                isFocusable = DeviceUtils.isAccessibilityEnabled(context) && hasshowName
            }

            videoNameView?.run {
                visibility = if (hasshowName) View.VISIBLE else View.GONE
                isFocusable =
                    DeviceUtils.isAccessibilityEnabled(context) && hasshowName
            }
        }
    }

    /**
     * Moves the video name and show name so that they start after the back button.
     */
    private fun applyTitleStartMargins() {
        val backButtonOffset = resources.getDimension(R.dimen.player_back_button_size).toInt()
        val backButtonOffsetMargin = resources.getDimension(R.dimen.grid_16).toInt()
        val titleOffsetMargin = resources.getDimension(R.dimen.controls_margin).toInt()
        // The start margin clears the back button plus two gaps; for example, sizes of 48, 16 and
        // 24 pixels give 88.
        val totalMargin = backButtonOffset + backButtonOffsetMargin + titleOffsetMargin

        videoNameView?.let {
            setViewMarginStart(it, totalMargin)
        }

        showNameView?.let {
            setViewMarginStart(it, totalMargin)
        }
    }

    fun setViewMarginStart(view: View, marginStart: Int) {
        // Reassigning layoutParams after changing the margin makes the view request a new layout,
        // so the change shows.
        view.layoutParams = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            setMarginStart(marginStart)
        }
    }

    override fun attachViewModel(viewModel: MetadataOverlayViewModel) {
        this.viewModel = viewModel
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        lifecycleOwner.onAttached()

        bindViewModel()

        // Tablets keep the layout's own margins, and phones get the computed offset on every
        // attach.
        if (!ContextUtils.isTablet(context)) {
            applyTitleStartMargins()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleOwner.onDetached()
    }
}
