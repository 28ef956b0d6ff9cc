/*
 * Plain stand-in for BrightLine's interactive ads (an ad service; its SDK is not served): see
 * PlainAdOverlays.kt. BrightLine is enabled while a session allows tracking.
 */
package com.veltavo.adtech.sdk.brightline

import android.content.Context
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.defaultsdk.PlainAdOverlay
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** BrightLine takes the config section's settings as they are. */
fun toBrightlineConfig(settings: AdTechConfig.Brightline.Settings): AdTechConfig.Brightline.Settings = settings

fun createBrightlineEnabledFlow(sessions: StateFlow<SessionModel?>, scope: CoroutineScope): StateFlow<Boolean> =
    sessions.map { it != null && it.limitAdTracking != true }.stateIn(scope, SharingStarted.Eagerly, false)

class BrightlineOverlay(
    context: Context,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    config: AdTechConfig.Brightline.Settings,
    isDebug: Boolean,
    enabledFlow: StateFlow<Boolean>,
    telemetry: TelemetryDispatcher?,
) : PlainAdOverlay(context, "brightline_overlay")
