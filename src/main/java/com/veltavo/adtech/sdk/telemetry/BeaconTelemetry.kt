/*
 * Labelled beacon attributes: a numeric status and code plus a type name.
 */
package com.veltavo.adtech.sdk.telemetry

interface BeaconTelemetry : Labeled {
    val beaconStatus: Int
    val beaconType: String
    val beaconCode: Int
}
