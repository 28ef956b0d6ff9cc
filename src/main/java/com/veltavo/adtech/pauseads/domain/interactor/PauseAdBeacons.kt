/*
 * Turns a pause ad's impression and completion URL lists into typed beacons, one per URL, so each
 * count equals its list's size, and tells whether a pause-ads mode is active.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseBeacon

internal fun PauseAd.completionBeacons(): List<PauseBeacon.Completion> =
    events.completions.map { completionBeaconUrl ->
        PauseBeacon.Completion(PauseBeacon.Beacon(completionBeaconUrl))
    }

internal fun PauseAd.completionCount() = events.completions.size

internal fun PauseAd.impressionBeacons(): List<PauseBeacon.Impression> =
    events.impressions.map { impressionBeaconUrl ->
        PauseBeacon.Impression(PauseBeacon.Beacon(impressionBeaconUrl))
    }

internal fun PauseAd.impressionCount(): Int = events.impressions.size

/**
 * Every mode other than None counts as active.
 */
internal fun isActiveMode(mode: PauseAdsMode) = mode != PauseAdsMode.None
