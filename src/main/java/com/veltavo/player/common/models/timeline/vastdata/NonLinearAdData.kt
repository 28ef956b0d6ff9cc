package com.veltavo.player.common.models.timeline.vastdata

import kotlinx.serialization.Serializable

/** A non-linear ad of the stream, such as its pause ad ([type] "pause"): its images and its impression and completion beacons. */
@Serializable
class NonLinearAdData(
    val adId: String,
    val type: String? = null,
    val creativeId: String = "",
    val images: List<Image> = emptyList(),
    val beacons: Beacons = Beacons(),
) {
    @Serializable
    class Image(val url: String)

    @Serializable
    class Beacons(val impressions: List<String> = emptyList(), val completes: List<String> = emptyList())
}
