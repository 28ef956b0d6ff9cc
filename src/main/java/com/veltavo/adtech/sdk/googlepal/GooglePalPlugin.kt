/*
 * Wraps a Google PAL measurement service as a player plug-in. Each instance follows one player's
 * playback state events with its own started flag, so the service gets at most one start per run
 * of playback and an end only after a start.
 */
package com.veltavo.adtech.sdk.googlepal

import com.veltavo.adtech.googlepal.measurement.services.MeasurementApi
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance

/** Tells Google PAL when each player's playback first starts, and when it completes or the player is released. */
class GooglePalPlugin(private val measurementService: MeasurementApi) : PlayerPlugin {
    override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
        // Shared by the subscription and release: a PlaybackStartedEvent while started is already
        // true sends nothing.
        var started = false
        val ended = {
            if (started) measurementService.sendPlaybackEnd()
            started = false
        }
        val events = playerEvents.playbackStateEventsObservable.subscribe { event ->
            when (event) {
                is PlaybackStateEvent.PlaybackStartedEvent -> if (!started) {
                    started = true
                    measurementService.sendPlaybackStart()
                }
                is PlaybackStateEvent.PlaybackCompletedEvent -> ended()
                else -> Unit
            }
        }
        return object : PlayerPluginInstance {
            override fun release() {
                events.dispose()
                // Disposing first stops further events for this instance; ended() then sends the
                // end only if a start was not yet followed by a completion.
                ended()
            }
        }
    }
}
