package com.veltavo.adtech.sdk.videoview.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.Labeled
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes

/**
 * Video View common attributes.
 */
interface VideoViewAttributes : DurationTelemetry, PlaybackAttributes, Labeled
