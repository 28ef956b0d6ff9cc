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

/** Where the pause ads come from: the ad server's address. */
data class PauseAdsConfig(val adServerUrl: String?)

fun toPauseAdsConfig(adConfig: AdTechConfig.PauseAds.AdConfig): PauseAdsConfig = PauseAdsConfig(adConfig.adServerUrl)

class PauseAdsOverlay(
    config: PauseAdsConfig,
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
