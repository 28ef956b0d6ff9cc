/*
 * Carries one VAST tracking beacon's ad, URL, event type and counters as an immutable telemetry
 * value.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.VastAdBeacon
import com.ralranex.adtech.common.Ad

data class VastAdBeaconAttributesImpl(
    override val ad: Ad,
    override val beaconIndex: Int,
    override val url: String,
    override val vastTrackingEvent: VastAdBeacon.BeaconType,
    override val typeCount: Int
) : VastAdBeacon
