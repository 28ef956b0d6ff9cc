/*
 * Plain stand-ins for the ad overlays whose makers are not part of this program (no file makes
 * them, and the files of their views and logic are of other versions; see the README): the client
 * ad overlay and ticket stub ads.
 * Each is an overlay with an empty view that never shows, so that the ad SDK's assembly runs.
 */
package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay

/** An ad overlay that is not part of this program: an empty view on the ads layer. */
open class PlainAdOverlay(context: Context, private val id: String) : PlayerOverlay {
    private val view = FrameLayout(context)

    override fun getId(): String = id
    override fun getView(): ViewGroup = view
    override fun getLayer(): OverlayLayer = OverlayLayer.ADS
    override fun getPriority(): Int = 0
    override fun release() = Unit
}

fun createAdOverlay(
    config: AdTechConfig,
    dependencies: com.veltavo.adtech.sdk.AdTechSdkDependencies,
    appContext: Context,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
): PlayerOverlay = PlainAdOverlay(appContext, "ad_overlay")
