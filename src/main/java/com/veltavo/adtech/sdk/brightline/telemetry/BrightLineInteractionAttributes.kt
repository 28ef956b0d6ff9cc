/*
 * Playback attributes plus a telemetry marker, used as the brightline interaction event payload.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryMarker

internal interface BrightLineInteractionAttributes : PlaybackAttributes, TelemetryMarker
