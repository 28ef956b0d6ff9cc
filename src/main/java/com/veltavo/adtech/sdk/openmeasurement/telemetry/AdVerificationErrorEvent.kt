/*
 * Telemetry event for an ad verification failure, named with the "adVerification" suffix. It
 * carries a message and the combined attributes, which it exposes unchanged as its payload.
 */
package com.veltavo.adtech.sdk.openmeasurement.telemetry

import com.veltavo.adtech.sdk.openmeasurement.telemetry.OpenMeasurementTelemetryEvent.OpenMeasurementAttributes

internal class AdVerificationErrorEvent(
    val message: String?,
    private val attributes: OpenMeasurementAttributes,
) : OpenMeasurementTelemetryEvent(shortName = "adVerification") {

    override val payload: OpenMeasurementAttributes
        get() = attributes

    /**
     * Equal when message and attributes are equal. Name and category come from the class, so they
     * need no check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdVerificationErrorEvent) return false
        if (message != other.message) return false
        if (attributes != other.attributes) return false
        return true
    }

    override fun hashCode(): Int {
        // A null message hashes to 0, matching equals, which treats two null messages as equal.
        var result = message?.hashCode() ?: 0
        result = 31 * result + attributes.hashCode()
        return result
    }

    override fun toString(): String {
        return "OpenMeasurementAdVerificationErrorEvent(message=$message, attributes=$attributes)"
    }
}
