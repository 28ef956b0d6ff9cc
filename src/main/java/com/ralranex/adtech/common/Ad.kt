package com.ralranex.adtech.common

/** One ad of a break: where it comes from, its creatives, its copy code and its impression beacons. */
data class Ad(
    val adSourceMetadata: AdSourceMetadata?,
    val adSource: String,
    val adSystem: String,
    val creatives: List<Creative>,
    val copy: CopyInfo?,
    val adId: String?,
    val beaconsImpressions: List<String>,
) {
    data class AdSourceMetadata(
        val advertiserId: String?,
        val campaignId: String?,
        val creativeName: String?,
        val lineItemId: String?,
        val placementId: String?,
    )

    data class CopyInfo(val copyCode: String?)

    data class Creative(val adId: String?, val apiFramework: String?, val creativeId: String?)
}
