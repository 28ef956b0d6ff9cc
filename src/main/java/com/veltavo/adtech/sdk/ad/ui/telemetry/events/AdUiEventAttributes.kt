/*
 * Combines playback and telemetry marker attributes into the one type an ad UI event carries.
 */
package com.veltavo.adtech.sdk.ad.ui.telemetry.events

import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryMarker

interface AdUiEventAttributes :
    PlaybackAttributes,
    TelemetryMarker
