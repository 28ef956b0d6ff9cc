package com.veltavo.player.skipsection.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay

/** The ids of the overlays that the skip button hides while it shows. */
data class SkipSectionOverlayOptions(val disabledOverlays: Set<String>)

data class SkipSectionOverlayConfig(val id: String = "skip_section", val orderIndex: Int = 8, val content: SkipSectionOverlayOptions)

/**
 * The button that skips a section of a video, such as its intro. No stream here describes such
 * sections, so it stays hidden.
 */
class SkipSectionOverlay(context: Context, private val config: SkipSectionOverlayConfig) : PlayerOverlay {
    private val view = FrameLayout(context).apply { visibility = View.GONE }

    override fun getId() = config.id

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.CONTROLS

    override fun getPriority() = config.orderIndex

    override fun release() = Unit
}
