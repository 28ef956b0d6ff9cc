/*
 * Content API error payload built from four parts, with each implemented interface delegated to
 * the matching constructor argument so field reads forward to that part. It mirrors
 * AdPayloadErrorAttributes without the ad part; equals and hashCode come from the data class,
 * while the explicit toString prints all four parts under a fixed label.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackTelemetry

data class ContentPayloadErrorAttributes(
    private val playbackAttributes: PlaybackTelemetry,
    private val playheadAttributes: DurationTelemetry,
    private val errorAttributes: EventDescriptor,
    private val httpResultAttributes: ErrorAwareTelemetry,
) : ContentApiErrorEvent.ContentApiErrorEventAttributes,
    PlaybackTelemetry by playbackAttributes,
    DurationTelemetry by playheadAttributes,
    EventDescriptor by errorAttributes,
    ErrorAwareTelemetry by httpResultAttributes {

    override fun toString(): String =
        "NielsenDcrContentPayloadErrorEventAttributesImpl(playbackAttributes=" + playbackAttributes +
            ", playheadAttributes=" + playheadAttributes + ", errorAttributes=" + errorAttributes +
            ", httpResultAttributes=" + httpResultAttributes + ")"
}
