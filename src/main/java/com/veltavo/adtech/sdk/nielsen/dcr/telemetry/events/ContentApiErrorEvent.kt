/*
 * Telemetry event for an API error outside ad playback, with the same name, namespace and message
 * format as AdApiErrorEvent but no ad attributes.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

class ContentApiErrorEvent(
    attributes: ContentApiErrorEventAttributes,
    message: String,
) : TelemetryEvent {
    override val name = "com.adtech.nielsendcr.apierror"
    override val payload = attributes
    val message = message
    val namespace = "nielsendcr"

    interface ContentApiErrorEventAttributes : ApiErrorEventAttributes
}
