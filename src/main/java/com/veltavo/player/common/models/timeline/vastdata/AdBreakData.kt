package com.veltavo.player.common.models.timeline.vastdata

import kotlinx.serialization.Serializable

/** An ad break as the stream describes it. */
data class AdBreakData(val id: String, val type: AdBreakType, val spliceEventId: String?) {
    enum class AdBreakType { PREROLL, MIDROLL, POSTROLL, UNKNOWN }
}

/** A linear ad as the stream describes it. */
data class LinearAdData(
    override val adId: String,
    val type: Type,
    val durationMs: Long,
    override val beacons: AdData.BeaconEvents,
    override val adSourceMetadata: AdData.AdSourceMetadata,
    override val apiFramework: String = "",
    override val creativeSequence: Int? = null,
    val viewableImpressions: List<ViewableImpression>? = null,
    val clickThrough: String? = null,
    val icons: List<IconData> = emptyList(),
    val companions: List<CompanionAdData>? = null,
) : AdData {
    enum class Type { AD, FILLER, KIDS_BUMPER, SPONSOR }
}

/**
 * An ad's viewability tracking: the URLs to call when the ad was in view for [inScreenTime] seconds,
 * when it was not, and when that could not be told.
 */
@Serializable
data class ViewableImpression(
    val inScreenTime: Double? = null,
    val viewable: List<String> = emptyList(),
    val notViewable: List<String> = emptyList(),
    val viewUndetermined: List<String> = emptyList(),
)

/** A companion of a linear ad (VAST's Companion): the API framework that renders it, and its creatives. */
@Serializable
data class CompanionAdData(val apiFramework: String, val creatives: List<Creative>) {
    @Serializable
    data class Creative(val url: String)
}
