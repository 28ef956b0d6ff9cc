/*
 * Models beacons that were sent, as BeaconEvent subtypes scoped to an ad break. Each variant
 * delegates its timestamp to the ad or ad-break event it came from. It also records the beacon,
 * its index and a dispatch flag, which the shown code only carries and never reads.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdBreakScopedEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.TimestampedEvent
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.events.LinearAdBeaconSentEvent
import com.veltavo.adtech.ssaibeaconing.events.LinearAdBreakBeaconSentEvent

public sealed class BeaconSent : BeaconEvent(), AdBreakScopedEvent {
    abstract val dispatch: Boolean
    abstract val beacon: Beacon

    public data class LinearAdBeaconSent(
            override val adEvent: AdEvent,
            override val beacon: LinearAdBeacon,
            override val beaconIndex: Int,
            override val dispatch: Boolean
    ) : BeaconSent(), LinearAdBeaconSentEvent, TimestampedEvent by adEvent {
        /**
         * Copied from adEvent once, when the event is built.
         */
        override val ad: com.veltavo.adtech.core.models.ads.LinearAd = adEvent.ad
        override val adBreak: com.veltavo.adtech.core.models.ads.AdBreak = adEvent.adBreak
    }

    /**
     * Here beaconIndex is a plain property, not an override as in LinearAdBeaconSent.
     */
    public data class LinearAdBreakBeaconSent(
            override val adBreakEvent: AdBreakEvent,
            override val beacon: LinearAdBreakBeacon,
            val beaconIndex: Int,
            override val dispatch: Boolean
    ) : BeaconSent(), LinearAdBreakBeaconSentEvent, TimestampedEvent by adBreakEvent {
        /**
         * Unlike the linear ad variant, this getter reads adBreakEvent on every access instead of
         * storing a copy.
         */
        override val adBreak: com.veltavo.adtech.core.models.ads.AdBreak
            get() = adBreakEvent.adBreak
    }
}
