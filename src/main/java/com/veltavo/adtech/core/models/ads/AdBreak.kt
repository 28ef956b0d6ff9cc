package com.veltavo.adtech.core.models.ads

import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.common.Timestamp

/** An ad break of a stream, as the ad modules see it, with its tracking beacons. */
data class AdBreak(
    val id: String,
    val name: String,
    val type: Type,
    val duration: Duration,
    val adCount: Int,
    val index: Int,
    val streamStartPosition: Timestamp,
    val events: Events,
) {
    enum class Type { PREROLL, MIDROLL, POSTROLL, UNKNOWN }

    data class Events(val starts: List<String>, val ends: List<String>)
}

/** The break's place among the stream's midrolls, a preroll left out. */
fun adBreakIndex(adBreak: AdBreak): Int = adBreak.index
