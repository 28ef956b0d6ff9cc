/*
 * Telemetry event for an unavailable brightline ad; its payload returns the attributes it was
 * built with, as-is.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineAdUnavailableErrorEvent(
    val message: String?,
    val attributes: BrightLineAttributes
) : TelemetryEvent {

    val source: String = "brightline"

    override val name: String = "com.ralranex.adtech.brightline.AdUnavailableError"

    override val payload: BrightLineAttributes
        get() = attributes
}
