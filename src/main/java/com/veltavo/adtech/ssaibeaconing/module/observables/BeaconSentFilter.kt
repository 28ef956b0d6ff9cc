package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.ssaibeaconing.module.BeaconSent

/** Lets through the beacons that are to be sent. */
internal object BeaconSentFilter {
    fun invoke(event: BeaconSent): Boolean = event.dispatch
}
