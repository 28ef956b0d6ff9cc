package com.veltavo.adtech.ssaibeaconing

import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry

/** Where the beaconing module reports the beacons it hands on and those that fail. */
interface BeaconingTelemetry {
    fun reportAdBreakBeacon(telemetryData: AdBreakTelemetry)

    fun reportAdBeaconError(telemetryData: AdTelemetry)

    fun reportAdBeacon(telemetryData: CombinedTelemetry)
}
