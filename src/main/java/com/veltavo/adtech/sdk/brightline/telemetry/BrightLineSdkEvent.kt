/*
 * Telemetry event for a brightline SDK interaction with an optional message; its payload is the
 * interaction attributes rather than the shared error attribute type.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineSdkEvent(
    val message: String?,
    val attributes: BrightLineInteractionAttributes
) : TelemetryEvent {

    val source: String = "brightline"

    override val name: String = "com.ralranex.adtech.brightline.SdkInteraction"

    override val payload: BrightLineInteractionAttributes
        get() = attributes
}
