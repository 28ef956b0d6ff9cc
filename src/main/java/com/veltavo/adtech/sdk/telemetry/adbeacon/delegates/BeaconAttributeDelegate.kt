/*
 * Reads the beacon label, status, type and code for AdBeaconEvent from one beacon attribute.
 * Status is the attribute's index and code is its type count.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.BeaconTelemetry
import com.veltavo.adtech.sdk.telemetry.adbeacon.toBeaconType
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.BeaconTelemetryAttribute

class BeaconAttributeDelegate(private val beaconTelemetryAttribute: BeaconTelemetryAttribute) : BeaconTelemetry {

    override fun getLabel() = beaconTelemetryAttribute.beacon.label.value

    override fun getBeaconStatus() = beaconTelemetryAttribute.index

    /**
     * Converted on every call; AdBeaconEvent keeps its own converted enum for getVastBeaconType.
     */
    override fun getBeaconType(): String = beaconTelemetryAttribute.beacon.toBeaconType().value

    override fun getBeaconCode() = beaconTelemetryAttribute.typeCount
}
