/*
 * Models the beacon lifecycle as a sealed set of module events: a send request, an
 * acknowledgement, and a failure carrying the HTTP response code. The first two also implement the
 * shared videoview event interfaces and TimedEvent, taking timing from their trigger; the failure
 * event implements neither.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.ModuleEvent
import com.veltavo.adtech.core.modules.events.PlaybackContext
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.TimedEvent
import com.veltavo.adtech.freewheel.videoview.domain.VideoViewBeacon

sealed class BeaconEvent: ModuleEvent {

    /**
     * Because timestamp and playbackContext are body getters, data-class equality, hashCode and
     * copy cover only event, beacon and dispatch.
     */
    data class SendBeacon(
        override val event: PlaybackEvent.BeaconTrigger,
        override val beacon: VideoViewBeacon,
        val dispatch: Boolean,
    ): BeaconEvent(), com.veltavo.adtech.freewheel.videoview.events.SendBeaconEvent, TimedEvent {
        // Timing data is taken from the triggering event
        override val timestamp: Timestamp get() = event.timestamp
        override val playbackContext: PlaybackContext get() = event.playbackContext
    }

    data class BeaconAcknowledged(
        override val event: PlaybackEvent.BeaconTrigger,
        override val beacon: VideoViewBeacon,
    ): BeaconEvent(), com.veltavo.adtech.freewheel.videoview.events.BeaconAcknowledgedEvent, TimedEvent {
        // Timing data is taken from the triggering event
        override val timestamp: Timestamp get() = event.timestamp
        override val playbackContext: PlaybackContext get() = event.playbackContext
    }

    /**
     * Unlike its siblings, beacon comes before event here, so positional construction must follow
     * this order.
     */
    data class BeaconFailed(
        val beacon: VideoViewBeacon,
        val event: PlaybackEvent.BeaconTrigger,
        val responseCode: Int
    ): BeaconEvent()

}
