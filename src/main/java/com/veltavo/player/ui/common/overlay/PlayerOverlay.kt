package com.veltavo.player.ui.common.overlay

import android.view.ViewGroup

/** A view shown over the video: the player stacks overlays by layer, then by priority, and releases them with itself. */
interface PlayerOverlay {
    fun getId(): String
    fun getView(): ViewGroup
    fun getLayer(): OverlayLayer
    fun getPriority(): Int
    fun release()
}

/** The layers over the video, from the lowest. */
enum class OverlayLayer { CONTENT, ADS, CONTROLS, DIALOG }
