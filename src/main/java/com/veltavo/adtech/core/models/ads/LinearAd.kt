package com.veltavo.adtech.core.models.ads

import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.common.Timestamp

/** A linear ad of a break, as the ad modules see it, with its start in the stream and its tracking beacons. */
data class LinearAd(
    val adId: String?,
    val type: Type,
    val duration: Duration,
    val streamStartPosition: Timestamp,
    val events: Events,
    val info: com.ralranex.adtech.common.Ad,
) {
    enum class Type { AD, FILLER, KIDS_BUMPER, SPONSOR }

    data class Events(
        val impressions: List<String>,
        val start: List<String> = emptyList(),
        val quartiles: List<String> = emptyList(),
        val completions: List<String> = emptyList(),
        val clicks: List<String> = emptyList(),
        val errors: List<String> = emptyList(),
        val customEvents: List<String>? = null,
    )
}
