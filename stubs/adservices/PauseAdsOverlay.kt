/* Plain stand-in for the pause ads overlay: see PlainAdOverlays.kt. */
package com.veltavo.adtech.sdk.pauseads

import android.content.Context
import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.defaultsdk.PlainAdOverlay
import com.veltavo.adtech.sdk.pauseads.telemetry.PauseAdsTelemetryReporter
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient

/** Pause ads take the config section's ad settings as they are. */
fun toPauseAdsConfig(adConfig: AdTechConfig.PauseAds.AdConfig): AdTechConfig.PauseAds.AdConfig = adConfig

class PauseAdsOverlay(
    config: AdTechConfig.PauseAds.AdConfig,
    context: Context,
    httpClient: OkHttpClient,
    dynamicAdFetcher: Any?,
    requestDelayMs: Long,
    displayDurationMs: Long,
    layout: String?,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    sessions: Observable<SessionModel>,
    sessionFlow: Flow<SessionModel>,
    deviceType: DeviceType,
    telemetry: PauseAdsTelemetryReporter?,
) : PlainAdOverlay(context, "pause_ad_overlay")
