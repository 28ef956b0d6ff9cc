/*
 * Supplies the label of an ad-break beacon for AdBreakBeaconTelemetry, read from the record's
 * beacon on each call.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.Labeled
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry

class BeaconTypeDelegate(private val telemetryData: AdBreakTelemetry) : Labeled {

    override fun getLabel(): String = telemetryData.attribute.beacon.label.value
}
