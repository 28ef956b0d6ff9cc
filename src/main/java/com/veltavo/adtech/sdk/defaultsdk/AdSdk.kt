package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.ui.common.overlay.PlayerOverlay

/**
 * The ad SDK: its player plug-ins and overlays, and a [StreamUrlResolver].
 */
interface AdSdk {
    val plugins: List<PlayerPlugin>

    val overlays: List<PlayerOverlay>

    /**
     * Lets callers fetch stream URLs from the same SDK instance.
     */
    val streamResolver: StreamUrlResolver

    companion object
}
