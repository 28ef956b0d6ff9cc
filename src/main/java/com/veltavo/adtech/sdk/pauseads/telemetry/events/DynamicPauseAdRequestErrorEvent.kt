package com.veltavo.adtech.sdk.pauseads.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * Dynamic Pause Ad Request Error Event
 *
 * @param message a message with data
 * @param attributes the Dynamic Pause Ad attributes
 */
data class DynamicPauseAdRequestErrorEvent(
    val message: String?,
    override val payload: Attributes
) : TelemetryEvent {
    interface Attributes : PlaybackAttributes, EventDescriptor, DurationTelemetry

    /**
     * Declared in the body, so name and category are the same for every instance and take no part
     * in the generated equals, hashCode, copy or toString.
     */
    override val name: String = "com.ralranex.adtech.pauseAds.NonLinearError"
    val category: String = "pauseAds"
}
