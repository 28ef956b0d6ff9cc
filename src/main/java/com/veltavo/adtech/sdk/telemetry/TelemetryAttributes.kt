package com.veltavo.adtech.sdk.telemetry

/**
 * Attributes are a type of data that can be picked and chosen from to mix together
 * to build objects of [TelemetryAttributes].
 */
interface TelemetryAttributes {
    // Marker interface; no members are meant to be implemented in this interface
}
