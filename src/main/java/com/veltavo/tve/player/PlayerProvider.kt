package com.veltavo.tve.player

import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.tve.player.model.PlayerParams

/** Builds the player of a player screen, and ends its work when the screen goes. */
interface PlayerProvider {
    fun createPlayer(params: PlayerParams): Player

    fun destroy()
}

/** The views shown over a player's video. */
interface PlayerOverlayProvider {
    fun getOverlays(params: PlayerParams): List<PlayerOverlay>
}

/** The plug-ins that follow a player's events. */
fun interface PlayerPluginProvider {
    fun getPlugins(params: PlayerParams): List<PlayerPlugin>
}

/** The remote player that a player sends its calls to while casting, if any. */
fun interface PlayerCastControllerProvider {
    fun getCastSenderController(params: PlayerParams): RemotePlayer?
}
