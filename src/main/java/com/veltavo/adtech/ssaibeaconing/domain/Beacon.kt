package com.veltavo.adtech.ssaibeaconing.domain

import com.veltavo.adtech.common.Url
import com.veltavo.adtech.core.models.TrackingBeacon

/** A tracking beacon of a server-side ad, sent by a GET of its source. */
sealed class Beacon(val source: Url) : TrackingBeacon(MethodCall(source.value))

/** The beacons of a linear ad, by the moment each reports. */
sealed class LinearAdBeacon(source: Url) : Beacon(source) {
    class Impression(source: Url) : LinearAdBeacon(source)
    class Start(source: Url) : LinearAdBeacon(source)
    class Quartile(source: Url) : LinearAdBeacon(source)
    class Complete(source: Url) : LinearAdBeacon(source)
    class Click(source: Url) : LinearAdBeacon(source)
    class Error(source: Url) : LinearAdBeacon(source)
    class Custom(source: Url) : LinearAdBeacon(source)
}

/** The beacons of an ad break: its start and its end. */
sealed class LinearAdBreakBeacon(source: Url) : Beacon(source) {
    class Start(source: Url) : LinearAdBreakBeacon(source)
    class End(source: Url) : LinearAdBreakBeacon(source)
}
