/*
 * Telemetry event sent when a beacon request is made, carrying the common video view attributes.
 */
package com.veltavo.adtech.sdk.videoview.telemetry.events

import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * VideoView Beacon Request Event.
 *
 * Event Name: com.ralranex.adtech.videoview.beaconsent
 **/
data class VideoViewRequestEvent(
    override val attributes: VideoViewAttributes
) : TelemetryEvent {

    override val name: String = "com.ralranex.adtech.videoview.beaconsent"
    val category = "videoview"
}
