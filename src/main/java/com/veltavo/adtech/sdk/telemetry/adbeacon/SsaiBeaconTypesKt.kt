/*
 * Maps each domain beacon subtype to the VAST beacon type enum, first splitting on whether it
 * belongs to an ad break or to a single linear ad.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon

import com.veltavo.adtech.sdk.telemetry.VastAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon

/**
 * Neither when has an else branch, so each subtype needs its own case, and a new subtype stops
 * compilation instead of falling through. Impression and Complete exist at both levels and map to
 * the same enum value, so the result does not show which level a beacon came from.
 */
fun Beacon.toBeaconType(): VastAdBeacon.BeaconType {
    return when (this) {
        is LinearAdBreakBeacon -> {
            when (this) {
                is LinearAdBreakBeacon.Impression -> VastAdBeacon.BeaconType.IMPRESSION
                is LinearAdBreakBeacon.Complete -> VastAdBeacon.BeaconType.COMPLETE
            }
        }
        is LinearAdBeacon -> {
            when (this) {
                is LinearAdBeacon.FirstQuartile -> VastAdBeacon.BeaconType.FIRST_QUARTILE
                is LinearAdBeacon.Midpoint -> VastAdBeacon.BeaconType.MIDPOINT
                is LinearAdBeacon.ThirdQuartile -> VastAdBeacon.BeaconType.THIRD_QUARTILE
                is LinearAdBeacon.ClickTracking -> VastAdBeacon.BeaconType.CLICK_TRACKING
                is LinearAdBeacon.Complete -> VastAdBeacon.BeaconType.COMPLETE
                is LinearAdBeacon.Impression -> VastAdBeacon.BeaconType.IMPRESSION
            }
        }
    }
}
