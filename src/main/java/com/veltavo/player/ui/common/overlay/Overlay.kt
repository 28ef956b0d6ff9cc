package com.veltavo.player.ui.common.overlay

import android.view.KeyEvent
import android.view.ViewGroup
import com.ralranex.adtech.ad.ui.OverlayPolicy

/** A view over the video as an overlay of its own makes it: its id, view, keys, order and policy. */
interface Overlay {
    val id: String
    val view: ViewGroup

    fun isInteractive(): Boolean
    fun dispatchKeyEvent(event: KeyEvent): Boolean
    fun getZOrder(): UInt
    fun getOverlayPolicy(): OverlayPolicy
    fun release()
}

/** An overlay that takes part in the player's messages. */
interface OverlayMessaging

/** What an overlay asks of the player that shows it: to show its view again, once it is rebuilt. */
interface PlayerCallbacks {
    fun refreshOverlay(id: String)
}
