package com.veltavo.adtech.sdk.pauseads.telemetry.events

import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * Pause Ad Asset Load Error Event
 *
 * @param message a message with data
 * @param attributes the Pause Ad Asset attributes
 */
data class PauseAdAssetLoadErrorEvent(
    val message: String,
    override var payload: PauseAdAssetLoadAttributes
) : TelemetryEvent {
    interface PauseAdAssetLoadAttributes : AdTelemetryAttributes, PlaybackAttributes, EventDescriptor, DurationTelemetry

    /**
     * As body properties, name and category are fixed for every instance and left out of the
     * generated equals, hashCode and copy. Attributes is a var and can be replaced after
     * construction.
     */
    override val name: String = "com.adtech.pauseAds"
    val category: String = "pauseAds"
}
