package com.veltavo.player.manifest.metadata

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest

/**
 * What the player reads of a stream's manifest: for a live DASH manifest, its availability start
 * as program date time (PDT), its periods' PDTs and whether it keeps a time-shift window. Other
 * manifests give none of these.
 */
class ManifestMetadata(manifest: Any) {
    private val dash = manifest as? DashManifest
    private val availabilityStartMs = dash?.availabilityStartTimeMs?.takeIf { it != C.TIME_UNSET }

    val isDvrAvailable: Boolean =
        dash?.dynamic == true && dash.timeShiftBufferDepthMs != C.TIME_UNSET && dash.timeShiftBufferDepthMs > 0

    val startMs: Long = availabilityStartMs ?: 0

    fun getLiveStartPdtMs(): Long? = availabilityStartMs?.takeIf { dash?.dynamic == true }

    fun getWindowStartMs(): Long? = if (dash != null && dash.periodCount > 0) metadataForPeriod(0)?.pdtMs else null

    fun metadataForPeriod(periodIndex: Int): PeriodMetadata? {
        val period = dash?.takeIf { periodIndex in 0 until it.periodCount }?.getPeriod(periodIndex) ?: return null
        return PeriodMetadata(pdtMs = availabilityStartMs?.plus(period.startMs), startMs = period.startMs)
    }

    /** A period's PDT, when the manifest gives one, and its start within the stream. */
    data class PeriodMetadata(val pdtMs: Long?, val startMs: Long)
}
