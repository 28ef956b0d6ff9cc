package com.veltavo.player.ui.overlay.playercontrols

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltavo.luna.presentation.VideoContainerView
import com.veltavo.player.common.core.Player
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.travelchannel.watcher.R

/** How the player controls look. */
class PlayerControlsOverlayOptions

/** What the back button of the controls does, and how they look. */
data class PlayerControlsOverlayConfig(
    val backButtonClickListener: () -> Unit,
    val theme: PlayerControlsOverlayOptions,
)

/** The player's controls (the app's layout player_controls_overlay), following the player. */
class PlayerControlsOverlay(playerContainer: ViewGroup, config: PlayerControlsOverlayConfig) : PlayerOverlay {
    private val view = LayoutInflater.from(playerContainer.context)
        .inflate(R.layout.player_controls_overlay, playerContainer, false) as VideoContainerView

    init {
        view.findViewById<View>(R.id.player_back).setOnClickListener { config.backButtonClickListener() }
    }

    override fun bind(player: Player) = view.bind(player)

    override fun getId() = "player_controls"

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.CONTROLS

    override fun getPriority() = 1

    override fun release() = view.release()
}
