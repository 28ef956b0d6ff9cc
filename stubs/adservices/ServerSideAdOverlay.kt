/*
 * Plain stand-in for the server-side ad UI's overlay (ad badge, skip button, click-through,
 * countdown, pod indicator), whose view model no file holds: see PlainAdOverlays.kt.
 */
package com.ralranex.adtech.ad.ui

import android.content.Context
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.sdk.ad.ui.telemetry.AdInteractionTelemetry
import com.veltavo.adtech.sdk.defaultsdk.PlainAdOverlay
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig

class ServerSideAdOverlay(
    context: Context,
    config: AdTechConfig.ServerSideAdUi,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    telemetry: AdInteractionTelemetry,
) : PlainAdOverlay(context, "server_side_ad_overlay")
