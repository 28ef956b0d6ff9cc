/*
 * Pairs a sent beacon with its index and same-kind event count.
 */
package com.veltavo.adtech.ssaibeaconing.utils.datamodel

import com.veltavo.adtech.ssaibeaconing.domain.Beacon

data class BeaconTelemetryAttribute(
    val beacon: Beacon,
    val index : Int,
    val typeCount : Int
)
