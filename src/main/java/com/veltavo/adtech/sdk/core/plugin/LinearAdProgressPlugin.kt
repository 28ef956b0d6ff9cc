package com.veltavo.adtech.sdk.core.plugin

import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.ralranex.adtech.common.Milliseconds

/**
 * Player plugin that creates a [LinearAdProgressPluginInstance] for tracking
 * linear ad progress during playback.
 */
class LinearAdProgressPlugin(
    /**
     * Interval frequency to check for linear ad progress.
     */
    private val linearAdProgressInterval: Milliseconds = Milliseconds(3_000L),
    private val telemetry: TelemetryDispatcher
) : PlayerPlugin {

    /**
     * Each call builds a new instance bound to the given player event consumer; overlayEvents is
     * not used. All instances share this plugin's interval (3,000 ms by default) and telemetry
     * dispatcher.
     */
    override fun createInstance(
        playerEvents: EventConsumer,
        overlayEvents: OverlayEvents
    ): PlayerPluginInstance {
        return CoreAdTrackingPlugin(
            linearAdProgressInterval = linearAdProgressInterval.value,
            playerEvents = playerEvents,
            telemetry = telemetry
        )
    }
}
