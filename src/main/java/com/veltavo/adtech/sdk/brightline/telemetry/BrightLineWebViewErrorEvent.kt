package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * name and source are declared in the body, so equals, hashCode, toString and copy only involve
 * message and attributes.
 */
data class BrightLineWebViewErrorEvent(
    val message: String?,
    override val attributes: BrightLineAttributes
) : TelemetryEvent {
    /**
     * [TelemetryEvent.name]
     */
    override val name: String = "com.ralranex.adtech.brightline.WebViewError"

    /**
     * Identifies the source of the telemetry
     */
    val source: String = "brightline"
}
