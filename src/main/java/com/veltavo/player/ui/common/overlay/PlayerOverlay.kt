package com.veltavo.player.ui.common.overlay

import android.view.ViewGroup
import com.veltavo.player.common.core.Player

/** A view shown over the video: the player stacks overlays by layer, then by priority, and releases them with itself. */
interface PlayerOverlay {
    fun getId(): String
    fun getView(): ViewGroup
    fun getLayer(): OverlayLayer
    fun getPriority(): Int

    /** Given the player once it is built, before the overlay shows; an overlay that follows none of its events ignores it. */
    fun bind(player: Player) = Unit

    fun release()
}

/** The layers over the video, from the lowest. */
enum class OverlayLayer { CONTENT, ADS, CONTROLS, DIALOG }
