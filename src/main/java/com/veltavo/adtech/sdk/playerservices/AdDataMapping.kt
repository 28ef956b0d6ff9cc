/*
 * Converts player timeline ad data into the Ad model and into core ad source metadata. toAd fans
 * out to the private helpers and builds exactly one creative per AdData. Safe casts fill either
 * linear or non-linear creative info, depending on the runtime subtype. When source metadata is
 * missing, adSource and adSystem become empty strings, while adSourceMetadata and copy become
 * null.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.core.models.ads.AdInfo
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.millisToDuration

internal fun AdData.toAd(): Ad = Ad(
    adSourceMetadata = adSourceMetadata?.toAdSourceMetadata(),
    adSource = adSourceMetadata?.adSource ?: "",
    adSystem = adSourceMetadata?.adSystem ?: "",
    creatives = listOf(toAdData()),
    copy = adSourceMetadata?.toCopyInfo(),
    adId = adId,
    beaconsImpressions = beacons.impressions
)

/**
 * An AdData that is neither subtype gets null for both kinds of info. Non-linear info is wrapped
 * in a one-element list.
 */
private fun AdData.toAdData(): Ad.Creative {
    val linear = this as? LinearAdData
    val nonLinear = this as? NonLinearAdData

    return Ad.Creative(
        adSourceMetadata?.adId,
        apiFramework,
        adSourceMetadata?.creativeId,
        linear?.toLinearAdInfo(),
        nonLinear?.toNonLinearAdInfo()?.let { listOf(it) },
        creativeSequence
    )
}

/**
 * Quartile beacons are null unless beacons is a LinearAdData.BeaconEvents. Click is always built,
 * but its click trackings may be null.
 */
private fun LinearAdData.toLinearAdInfo(): Ad.Creative.LinearAdInfo {
    val linearBeacons = beacons as? LinearAdData.BeaconEvents
    return Ad.Creative.LinearAdInfo(
        duration = durationMs.millisToDuration(),
        beacons = linearBeacons?.let {
            Ad.Creative.LinearAdInfo.Beacons(it.firstQuartiles, it.midpoints, it.thirdQuartiles, it.completes)
        },
        click = Ad.Creative.LinearAdInfo.Click(clickThroughUrl, linearBeacons?.clickTrackings)
    )
}

/**
 * Only completion beacons are carried over. Each image keeps its url and creativeType, in the
 * original order.
 */
private fun NonLinearAdData.toNonLinearAdInfo(): Ad.Creative.NonLinearAdInfo =
    Ad.Creative.NonLinearAdInfo(
        beacons = Ad.Creative.NonLinearAdInfo.Beacons(completes = beacons.completes),
        images = images.map { image ->
            Ad.Creative.Image(
                url = image.url,
                creativeType = image.creativeType
            )
        }
    )

/**
 * Keeps only these five fields. Ids, system, source and copy code reach the Ad through toAd and
 * toCopyInfo.
 */
private fun AdData.AdSourceMetadata.toAdSourceMetadata(): Ad.AdSourceMetadata =
    Ad.AdSourceMetadata(
        advertiserId, campaignId, creativeName, lineItemId, placementId
    )

private fun AdData.AdSourceMetadata.toCopyInfo(): Ad.CopyInfo =
    Ad.CopyInfo(copyCode)

/**
 * Unlike toAdSourceMetadata, the core variant copies all nine fields into one object.
 */
internal fun AdData.AdSourceMetadata.toCoreAdSourceMetadata(): AdInfo.AdSourceMetadata =
    AdInfo.AdSourceMetadata(
        adId = adId,
        adSystem = adSystem,
        adSource = adSource,
        campaignId = campaignId,
        creativeId = creativeId,
        copyCode = copyCode,
        creativeName = creativeName,
        lineItemId = lineItemId,
        placementId = placementId
    )
