/*
 * Telemetry event reporting a brightline ad load-time error, carrying an optional message and
 * attributes that combine linear-ad and brightline fields.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

internal data class BrightLineAdLoadTimeErrorEvent(
    val message: String?,
    val attributes: AdLoadTimeAttributes
) : TelemetryEvent {

    val source: String = "brightline"

    override val name: String = "com.ralranex.adtech.brightline.AdLoadTimeError"

    override val payload: AdLoadTimeAttributes
        get() = attributes

    interface AdLoadTimeAttributes : LinearAdAttributes, BrightLineAttributes
}
