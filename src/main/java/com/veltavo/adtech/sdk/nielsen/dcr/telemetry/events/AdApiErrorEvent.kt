/*
 * Telemetry event for an API error during ad playback; it shares name and namespace with the
 * content event, so only the payload type tells them apart.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events

import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

class AdApiErrorEvent(
    attributes: ApiErrorEventAttributes,
    message: String,
) : TelemetryEvent {
    override val name = "com.adtech.nielsendcr.apierror"
    override val payload = attributes
    val message = message
    val namespace = "nielsendcr"

    interface AdApiErrorEventAttributes : ApiErrorEventAttributes, AdTelemetryAttributes
}
