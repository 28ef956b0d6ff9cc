package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import com.ralranex.gmss.DynamicAdFetcher
import kotlinx.coroutines.flow.StateFlow

/**
 * Passes every argument unchanged to AdTechSdkFactory.createSdk. dynamicAdFetcher,
 * telemetryCollectors and the segments provider are null when the caller leaves them out.
 */
fun com.veltavo.adtech.sdk.defaultsdk.AdSdk.Companion.createAdSdk(
    config: AdTechConfig,
    sessionFlow: StateFlow<SessionState>,
    appContext: Context,
    eventStreamsCallbacks: EventStreamSink?,
    dynamicAdFetcher: DynamicAdFetcher? = null,
    telemetryCollectors: List<TelemetrySink>? = null,
    welredorSegmentsProvider: WelredorSegmentsProvider? = null,
): AdSdk =
    AdTechSdkFactory.createSdk(
        config = config,
        sessionFlow = sessionFlow,
        appContext = appContext,
        eventStreamsCallbacks = eventStreamsCallbacks,
        dynamicAdFetcher = dynamicAdFetcher,
        telemetryCollectors = telemetryCollectors,
        welredorSegmentsProvider = welredorSegmentsProvider,
    )
