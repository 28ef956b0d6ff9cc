/*
 * Carries a tracking beacon together with its break, video and playback identifiers and index, for
 * rejected and failed-dispatch beacon events.
 */
package com.veltavo.adtech.ssaibeaconing.model

import com.veltavo.adtech.core.models.TrackingBeacon
import com.veltavo.adtech.core.models.ads.LinearAd

public data class BeaconData(
        val adId: String? = null,
        val breakId: String,
        val beaconIndex: Int,
        val beacon: TrackingBeacon,
        val videoId: String,
        val playBackId: String,
        val events: LinearAd.Events? = null,
        val creativeAdId: String? = null
)
