/*
 * Models the outcomes of beacon sends that got an HTTP response, as BeaconEvent subtypes. The
 * acknowledged variants take their timestamp by delegation from the ad or ad-break event that
 * triggered the beacon. The rejected variant carries BeaconData instead of a source event. Each
 * variant keeps the HttpResponse private, so it still counts in data-class equality and toString
 * but is not readable from outside.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.TimestampedEvent
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.events.LinearAdBeaconAcknowledgedEvent
import com.veltavo.adtech.ssaibeaconing.events.LinearAdBreakBeaconAcknowledgedEvent
import com.veltavo.adtech.ssaibeaconing.model.BeaconData

public sealed class BeaconResult : BeaconEvent() {

    public data class LinearAdBeaconAcknowledged(
            override val adEvent: AdEvent,
            override val beacon: LinearAdBeacon,
            override val beaconIndex: Int,
            private val beaconResult: BeaconRepository.BeaconSendResult.HttpResponse
    ) : BeaconResult(), LinearAdBeaconAcknowledgedEvent, TimestampedEvent by adEvent {
        /**
         * The ad and ad break are read from adEvent once, at construction, and stored.
         */
        override val ad: com.veltavo.adtech.core.models.ads.LinearAd = adEvent.ad
        override val adBreak: com.veltavo.adtech.core.models.ads.AdBreak = adEvent.adBreak
    }

    /**
     * Unlike the linear ad variant, this one has no beacon index and exposes no ad.
     */
    public data class LinearAdBreakBeaconAcknowledged(
            override val adBreakEvent: AdBreakEvent,
            override val beacon: LinearAdBreakBeacon,
            private val beaconResult: BeaconRepository.BeaconSendResult.HttpResponse
    ) : BeaconResult(), LinearAdBreakBeaconAcknowledgedEvent, TimestampedEvent by adBreakEvent

    /**
     * It has no source event, so it implements no timestamp interface.
     */
    public data class BeaconRejected(
            val beacon: Beacon,
            private val beaconResult: BeaconRepository.BeaconSendResult.HttpResponse,
            val beaconData: BeaconData
    ) : BeaconResult()
}
