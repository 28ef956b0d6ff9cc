package com.veltavo.player.ui.common.overlay

/** What an overlay asks of the player that hosts it: to show or hide its view, and the answer. */
interface OverlayCallbacks {
    fun requestShowOverlay(id: String): OverlayResult
    fun requestHideOverlay(id: String): OverlayResult

    /** The other overlays go back to how they were before this one showed. */
    fun resetOverlays()
    fun hideOverlays()

    /** Turns an overlay of the player, by its id, on or off; an overlay that hosts only itself ignores it. */
    fun setOverlayEnabled(id: String, enabled: Boolean) = Unit

    /** Gives the keys to the overlay, or takes them back. */
    fun requestFocus(id: String) = Unit
    fun releaseFocus(id: String) = Unit
}

/** The host's answer to an overlay's request. */
sealed class OverlayResult {
    data object Allowed : OverlayResult()
    data object Denied : OverlayResult()
}
