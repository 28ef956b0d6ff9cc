package com.veltavo.player.overlay.trackselection

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay

/** The ids of the overlays that the track selection hides while it shows. */
data class TrackSelectionOverlayOptions(val disabledOverlays: Set<String>)

data class TrackSelectionOverlayConfig(val id: String, val orderIndex: Int, val content: TrackSelectionOverlayOptions)

/**
 * The audio and caption track choice over the video. The player's track choices
 * ([com.veltavo.player.tracks.TrackControls]) list none yet, so it stays hidden.
 */
class TrackSelectionOverlay(context: Context, private val config: TrackSelectionOverlayConfig) : PlayerOverlay {
    private val view = FrameLayout(context).apply { visibility = View.GONE }

    override fun getId() = config.id

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.DIALOG

    override fun getPriority() = config.orderIndex

    override fun release() = Unit
}
