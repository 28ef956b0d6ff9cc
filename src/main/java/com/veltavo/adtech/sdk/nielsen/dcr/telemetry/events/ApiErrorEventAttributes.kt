/*
 * Common contract for API error payloads, joining playback, duration, event-descriptor and
 * error-aware telemetry; the ad variant adds ad attributes.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackTelemetry

interface ApiErrorEventAttributes :
    PlaybackTelemetry,
    DurationTelemetry,
    EventDescriptor,
    ErrorAwareTelemetry
