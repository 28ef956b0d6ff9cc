/*
 * Contract for reporting the two Open Measurement failure kinds. Each report takes a message, the
 * playable, content and stream playhead positions in milliseconds, and a playback id.
 */
package com.veltavo.adtech.sdk.openmeasurement.telemetry

import com.veltavo.player.common.models.Playable

internal interface ErrorReporter {

    fun reportSdkInitializationError(
        message: String,
        playable: Playable,
        currentContentPlayheadPositionMs: Long,
        currentStreamPlayheadPositionMs: Long,
        playbackId: String,
    )

    fun reportAdVerificationError(
        message: String,
        playable: Playable,
        currentContentPlayheadPositionMs: Long,
        currentStreamPlayheadPositionMs: Long,
        playbackId: String,
    )
}
