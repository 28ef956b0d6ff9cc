/*
 * Telemetry event for an ad UI interaction, carrying a message and attributes under a fixed event
 * name, with equality defined over both.
 */
package com.veltavo.adtech.sdk.ad.ui.telemetry.events

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

class AdUiSdkEvent(
    val message: String?,
    private val attributes: AdUiEventAttributes
) : TelemetryEvent {

    private val eventName = "com.ralranex.adtech.ad.ui.SdkInteraction"
    private val category = "ad.ui"
    /**
     * Returns the attributes object itself, so listeners see the same instance given to the
     * constructor.
     */
    override val payload: AdUiEventAttributes
        get() = attributes

    override val name: String
        get() = eventName

    override fun toString(): String {
        return "AdUISdkEvent(message=$message, attributes=$attributes)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdUiSdkEvent) return false

        if (message != other.message) return false
        if (attributes != other.attributes) return false

        return true
    }

    /**
     * Hashes the same two fields equals compares; a null message contributes 0, so the hash is
     * then just attributes.hashCode().
     */
    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + attributes.hashCode()
        return result
    }
}
