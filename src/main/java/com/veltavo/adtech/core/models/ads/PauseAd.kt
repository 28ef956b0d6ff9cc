package com.veltavo.adtech.core.models.ads

/** An ad shown while the content is paused: its creative (the image's address) and its impression and completion beacons. */
data class PauseAd(
    val adId: String?,
    val creativeId: String?,
    val creative: String?,
    val events: Events,
) {
    data class Events(val impressions: List<String>, val completions: List<String>)
}
