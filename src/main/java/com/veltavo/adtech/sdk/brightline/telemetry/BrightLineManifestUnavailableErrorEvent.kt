/*
 * Telemetry event for an unavailable brightline manifest, holding an optional message; its payload
 * simply returns the attributes passed in.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineManifestUnavailableErrorEvent(
    val message: String?,
    val attributes: BrightLineAttributes
) : TelemetryEvent {

    val source: String = "brightline"

    override val name: String = "com.ralranex.adtech.brightline.ManifestUnavailableError"

    override val payload: BrightLineAttributes
        get() = attributes
}
