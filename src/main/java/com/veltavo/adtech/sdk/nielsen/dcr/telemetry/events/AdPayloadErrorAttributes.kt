/*
 * Ad API error payload assembled from five parts: Kotlin delegates each implemented interface to
 * the matching constructor argument, so reading any telemetry field forwards to that part. Being a
 * data class, it compares all five parts in equals and hashCode, while the hand-written toString
 * replaces the generated one and prints every part under a fixed label.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events

import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackTelemetry

data class AdPayloadErrorAttributes(
    private val playbackAttributes: PlaybackTelemetry,
    private val playheadAttributes: DurationTelemetry,
    private val adAttributes: AdTelemetryAttributes,
    private val errorAttributes: EventDescriptor,
    private val httpResultAttributes: ErrorAwareTelemetry,
) : AdApiErrorEvent.AdApiErrorEventAttributes,
    PlaybackTelemetry by playbackAttributes,
    DurationTelemetry by playheadAttributes,
    AdTelemetryAttributes by adAttributes,
    EventDescriptor by errorAttributes,
    ErrorAwareTelemetry by httpResultAttributes {

    override fun toString(): String =
        "NielsenDcrAdPayloadErrorEventAttributesImpl(playbackAttributes=" + playbackAttributes +
            ", playheadAttributes=" + playheadAttributes + ", adAttributes=" + adAttributes +
            ", errorAttributes=" + errorAttributes + ", httpResultAttributes=" + httpResultAttributes + ")"
}
