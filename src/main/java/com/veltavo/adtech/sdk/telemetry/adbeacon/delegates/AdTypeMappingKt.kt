/*
 * Converts the core ad-break type to the telemetry break kind that BeaconDataDelegate stores and
 * reports.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes

fun AdBreak.Type.toBeaconAdType(): AdBreakAttributes.AdBreakKind {
    return when (this) {
        AdBreak.Type.PREROLL -> AdBreakAttributes.AdBreakKind.PREROLL
        AdBreak.Type.MIDROLL -> AdBreakAttributes.AdBreakKind.MIDROLL
        AdBreak.Type.POSTROLL -> AdBreakAttributes.AdBreakKind.POSTROLL
        // An unknown break type is reported as a midroll, so the result never shows that the type
        // was unknown.
        AdBreak.Type.UNKNOWN -> AdBreakAttributes.AdBreakKind.MIDROLL
    }
}
