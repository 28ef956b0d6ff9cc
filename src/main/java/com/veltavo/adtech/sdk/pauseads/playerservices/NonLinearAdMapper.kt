package com.veltavo.adtech.sdk.pauseads.playerservices

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData

/** Maps a player timeline non-linear ad to the core ad model, its first image as its creative. */
fun NonLinearAdData.toCoreAd() = PauseAd(
    adId = adId,
    creativeId = creativeId,
    creative = images.firstOrNull()?.url,
    events = PauseAd.Events(
        impressions = beacons.impressions,
        completions = beacons.completes,
    ),
)
