/*
 * Beacon event for a send that ended in a client-side error, bundling the beacon, the error and
 * its context data.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.model.BeaconData

public data class BeaconFailedToDispatch(
        val beacon: Beacon,
        public val beaconResult: BeaconRepository.BeaconSendResult.ClientError,
        public val beaconData: BeaconData
) : BeaconEvent()
