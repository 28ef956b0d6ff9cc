/*
 * Pairs a beacon's result with the full beacon attributes, so an error event carries both; every
 * beacon member is forwarded to the wrapped object.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconErrorEvent
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconEvent

data class NonLinearAdBeaconErrorAttributesImpl(
    override val result: ErrorAwareTelemetry.ResultType,
    private val nonLinearAdBeaconEventAttributes: NonLinearAdBeaconEvent.NonLinearAdBeaconAttributes
) : NonLinearAdBeaconErrorEvent.NonLinearAdBeaconErrorAttributes,
    NonLinearAdBeaconEvent.NonLinearAdBeaconAttributes by nonLinearAdBeaconEventAttributes {

    /**
     * Replaces the generated text with a fixed label, printing result and the wrapped attributes'
     * own toString.
     */
    override fun toString(): String =
        "NonLinearAdBeaconErrorEventAttributesImpl(result=" + result +
            ", nonLinearAdBeaconEventAttributes=" + nonLinearAdBeaconEventAttributes + ")"
}
