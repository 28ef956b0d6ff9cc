/*
 * Telemetry event for a brightline SDK error, pairing a nullable message with attributes that the
 * payload property hands back unchanged.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineSdkErrorEvent(
    val message: String?,
    val attributes: BrightLineAttributes
) : TelemetryEvent {

    val source: String = "brightline"

    override val name: String = "com.ralranex.adtech.brightline.SdkError"

    override val payload: BrightLineAttributes
        get() = attributes
}
