package com.veltavo.adtech.ssaibeaconing.events

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdBreakScopedEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon

/** A linear ad's beacon, handed on for sending. */
interface LinearAdBeaconSentEvent : AdBreakScopedEvent {
    val adEvent: AdEvent
    val beacon: LinearAdBeacon
    val beaconIndex: Int
    val ad: LinearAd

    /** The ad that the beacon reports on. */
    val adInfo: LinearAd
        get() = ad
}

/** An ad break's beacon, handed on for sending. */
interface LinearAdBreakBeaconSentEvent : AdBreakScopedEvent {
    val adBreakEvent: AdBreakEvent
    val beacon: LinearAdBreakBeacon
}

/** A linear ad's beacon that its server took. */
interface LinearAdBeaconAcknowledgedEvent {
    val adEvent: AdEvent
    val beacon: LinearAdBeacon
    val beaconIndex: Int
    val ad: LinearAd
    val adBreak: AdBreak
}

/** An ad break's beacon that its server took. */
interface LinearAdBreakBeaconAcknowledgedEvent {
    val adBreakEvent: AdBreakEvent
    val beacon: LinearAdBreakBeacon
}
