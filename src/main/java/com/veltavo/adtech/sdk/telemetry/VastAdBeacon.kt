/*
 * Describes one VAST tracking beacon of an ad: its index, URL, tracking event and type count, on
 * top of the ad's own attributes.
 */
package com.veltavo.adtech.sdk.telemetry

/** A VAST tracking beacon of an ad. */
interface VastAdBeacon : AdTelemetryAttributes {
    val beaconIndex: Int
    val url: String
    val vastTrackingEvent: BeaconType
    val typeCount: Int

    /**
     * typeName keeps each event's camel-case spelling, which differs from the constant's own name.
     */
    enum class BeaconType(val typeName: String) {
        IMPRESSION("impression"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        CLICK_TRACKING("clickTracking"),
    }
}
