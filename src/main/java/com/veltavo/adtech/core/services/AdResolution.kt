package com.veltavo.adtech.core.services

import com.ralranex.adtech.common.Ad
import com.veltavo.adtech.core.models.ads.LinearAd

/** A linear ad with the creative that its stream data names first. */
data class ResolvedAd(val creative: Creative?) {
    data class Creative(val creativeAdId: String?)
}

fun LinearAd.resolve(): ResolvedAd = ResolvedAd(info.creatives.firstOrNull()?.let { ResolvedAd.Creative(it.adId) })

/** The ad's stream data, as the telemetry reports it. */
fun resolveAd(adInfo: LinearAd): Ad = adInfo.info

/** A pause ad as telemetry describes an ad: its id, its creative and its impressions. */
fun com.veltavo.adtech.core.models.ads.PauseAd.toAd(): com.ralranex.adtech.common.Ad =
    com.ralranex.adtech.common.Ad(
        null, "", "", listOf(com.ralranex.adtech.common.Ad.Creative(adId, null, creativeId)), null, adId, events.impressions,
    )
