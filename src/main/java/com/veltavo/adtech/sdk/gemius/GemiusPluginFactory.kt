/*
 * Builds a Gemius player plugin instance on each createInstance call, wiring the player event
 * stream, a system volume observer and a Gemius tracker around the adapter and network client that
 * the caller sets on the factory's properties beforehand.
 */
package com.veltavo.adtech.sdk.gemius

import android.content.Context
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.core.services.CoreService
import com.veltavo.adtech.gemius.GemiusAdapter
import com.veltavo.adtech.gemius.GemiusTracker
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.utils.SystemVolumeChangeObserver

/**
 * All four lateinit properties must be assigned before createInstance runs. Reading an
 * unassigned one throws UninitializedPropertyAccessException.
 */
internal class GemiusPluginFactory : PlayerPlugin {
    /**
     * Used here only to build the volume observer for each instance.
     */
    lateinit var context: Context
    lateinit var gemiusAdapter: GemiusAdapter
    lateinit var coreService: CoreService
    lateinit var networkClient: ApiFactory

    override fun createInstance(
        playerEvents: EventConsumer,
        overlayEvents: OverlayEvents
    ): PlayerPluginInstance {
        // Each call creates a new volume observer and tracker, so instances share only the
        // injected adapter, core service and network client.
        return GemiusPluginInstance(
            playerEvents = playerEvents,
            volumeChangeObserver = SystemVolumeChangeObserver(context),
            coreService = coreService,
            externalTracker = GemiusTracker(
                gemiusAdapter = gemiusAdapter,
                client = networkClient,
            ),
        )
    }
}
