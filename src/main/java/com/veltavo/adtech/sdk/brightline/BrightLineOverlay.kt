/*
 * Player overlay that shows a BrightLine view and keeps it bound to its view model. The
 * constructor binds once and then observes progress with no lifecycle owner, so release must be
 * called to end that observation and release the view model.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.brightline.viewmodel.BrightLineViewModel
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay

internal class BrightLineOverlay(
    overlayConfig: BrightLineOverlayConfig,
    private val viewModel: BrightLineViewModel,
    private val brightLineView: BrightLineView,
) : PlayerOverlay {
    /**
     * Id, layer and priority are read from the config once, at construction.
     */
    private val overlayId = overlayConfig.id
    private val overlayLayer = overlayConfig.layer
    private val priority = overlayConfig.priority
    private val view: ViewGroup = brightLineView

    // Re-binds the view to the view model on every progress update
    private val playheadObserver = Observer<Int> {
        brightLineView.bind(viewModel)
    }

    init {
        brightLineView.bind(viewModel)
        viewModel.progress.observeForever(playheadObserver)
    }

    override fun getId(): String = overlayId

    override fun getView(): ViewGroup = view

    override fun getLayer(): OverlayLayer = overlayLayer

    override fun getPriority(): Int = priority

    override fun release() {
        // observeForever keeps the observer until it is removed, so without this the LiveData
        // would keep the observer, and through it this overlay and its view, reachable.
        viewModel.progress.removeObserver(playheadObserver)
        viewModel.release()
    }
}
