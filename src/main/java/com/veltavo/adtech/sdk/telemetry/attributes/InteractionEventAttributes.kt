/*
 * Lists what describes one user interaction in the ad UI: the element acted on, its place, its
 * screen and its target.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AdMetadata
import com.veltavo.adtech.sdk.telemetry.TelemetryMarker

/** What the user interacted with in the ad UI, and where. */
interface InteractionEventAttributes : TelemetryMarker {
    val contentType: String
    val elementType: String
    val elementTypeSubType: String
    /**
     * Unlike the other descriptive fields, which are strings, action is typed AdMetadata.
     */
    val action: AdMetadata
    val element: String
    val location: String
    val locationPosition: Int
    val personalized: Boolean
    val screenName: String
    val screenURI: String
    val targetText: String
    val targetURI: String
}
