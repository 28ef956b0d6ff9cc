package com.veltavo.adtech.sdk

/** Where an ad overlay stands among the player's overlays: its priority, and its order over the others. */
data class OverlayConfig(val priority: Int, val zOrderIndex: Int)
