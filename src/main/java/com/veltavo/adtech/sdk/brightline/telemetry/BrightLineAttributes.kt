/*
 * Combines event-descriptor, duration and playback telemetry into one attribute type shared by
 * brightline error events.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes

internal interface BrightLineAttributes : EventDescriptor, DurationTelemetry, PlaybackAttributes
