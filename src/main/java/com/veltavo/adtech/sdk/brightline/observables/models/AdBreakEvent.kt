package com.veltavo.adtech.sdk.brightline.observables.models

import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData

/** The BrightLine ad of the active range: one starts with a linear ad's companion, or ends. */
sealed class AdBreakEvent {
    /** A linear ad whose companion BrightLine renders: its framework and creative, its range and its data. */
    data class AdBreakStart(
        val apiFramework: String,
        val creativeUrl: String,
        val id: String,
        val adBreak: AdBreak,
        val endPosition: Long,
        val startPosition: Long,
        val adIndex: Int,
        val adData: LinearAdData,
        val adBreakData: AdBreakData,
    ) : AdBreakEvent()

    data object AdBreakEnd : AdBreakEvent()
}
