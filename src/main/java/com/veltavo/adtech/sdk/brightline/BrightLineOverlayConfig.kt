package com.veltavo.adtech.sdk.brightline

import com.veltavo.player.ui.common.overlay.OverlayLayer

/** Where the BrightLine overlay sits: its id, its layer and its order on the layer. */
data class BrightLineOverlayConfig(val id: String, val layer: OverlayLayer, val priority: Int)

fun createBrightLineOverlayConfig() = BrightLineOverlayConfig("brightline_overlay", OverlayLayer.ADS, 0)
