/*
 * Telemetry event for web view failures: it carries an optional message and exposes the shared
 * error attributes as its payload, under a fixed event name and source.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineWebViewErrorEvent(
    val message: String?,
    val attributes: BrightLineAttributes
) : TelemetryEvent {
    override val payload: BrightLineAttributes
        get() = attributes

    /**
     * [TelemetryEvent.name]
     */
    override val name: String = "com.ralranex.adtech.brightline.WebViewError"

    /**
     * Identifies the source of the telemetry
     */
    val source: String = "brightline"
}
