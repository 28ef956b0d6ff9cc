package com.veltavo.player.common.plugin

import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents

/** A plug-in the app hands to the player: each player it is built into gets an instance that follows its events. */
interface PlayerPlugin {
    fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance
}

/** A plug-in's instance for one player; it is released with the player. */
interface PlayerPluginInstance {
    fun release() = Unit
}
