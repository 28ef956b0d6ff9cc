package com.veltavo.adtech.sdk.pauseads.playerservices

import com.veltavo.adtech.core.models.ads.NonLinearAd
import com.veltavo.adtech.sdk.playerservices.toCoreAdSourceMetadata
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData

/** Maps a player timeline non-linear ad to the core ad model, using its first image as the link URL. */
fun NonLinearAdData.toCoreAd() = NonLinearAd(
    adId = adId,
    adSourceMetadata = adSourceMetadata?.toCoreAdSourceMetadata(),
    linkUrl = images.firstOrNull()?.url,
    creativeId = creativeId,
    title = title,
    beacons = NonLinearAd.Beacons(
        impressions = beacons.impressions,
        completes = beacons.completes,
    ),
    errors = error,
)
