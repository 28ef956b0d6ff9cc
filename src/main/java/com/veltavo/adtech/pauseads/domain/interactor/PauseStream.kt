package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.PauseAd

/** The stream that a pause ad shows over: its content, playback and manifest. */
data class PauseStream(val contentId: String, val playbackId: String, val manifestType: StreamType)

fun PauseAd.impressionCount(): Int = events.impressions.size

fun PauseAd.completionCount(): Int = events.completions.size
