package com.veltavo.player.common.models.timeline.vastdata

/** An ad break as the stream describes it. */
data class AdBreakData(val id: String, val type: AdBreakType, val spliceEventId: String?) {
    enum class AdBreakType { PREROLL, MIDROLL, POSTROLL }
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
) : AdData {
    enum class Type { AD, FILLER, KIDS_BUMPER, SPONSOR }
}
