/*
 * Converts a core stream type into a telemetry playback content type.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType

internal fun StreamType.toStreamingManifestType(): PlaybackContentType =
    when (this) {
        // Only VOD maps to STATIC, and the else branch sends every other stream type to DYNAMIC.
        StreamType.VOD -> PlaybackContentType.STATIC
        else -> PlaybackContentType.DYNAMIC
    }
