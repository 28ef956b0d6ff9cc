/*
 * Telemetry event sent for a failed beacon response. Its attributes must carry both the common
 * video view fields and the error details.
 */
package com.veltavo.adtech.sdk.videoview.telemetry.events

import com.veltavo.adtech.sdk.telemetry.ErrorTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * VideoView Beacon Error Event.
 *
 * Event Name: com.ralranex.adtech.videoview.beaconerror
 **/
data class VideoViewErrorResponseEvent(
    override val attributes: VideoViewErrorAttributes
) : TelemetryEvent {

    override val name: String = "com.ralranex.adtech.videoview.beaconerror"
    val category = "videoview"

    interface VideoViewErrorAttributes : VideoViewAttributes, ErrorTelemetry
}
