/*
 * Reports Open Measurement failures by wrapping each one in its own telemetry event and handing it
 * to the dispatcher's listener. Both report methods share buildAttributes. It joins error,
 * playback and playhead parts into one object, which satisfies the combined attribute interface
 * through Kotlin interface delegation. The listener is read once, at construction, and that same
 * reference receives every event this reporter sends.
 */
package com.veltavo.adtech.sdk.openmeasurement.telemetry

import com.veltavo.adtech.sdk.openmeasurement.telemetry.OpenMeasurementTelemetryEvent.OpenMeasurementAttributes
import com.veltavo.adtech.sdk.playerservices.PlaybackMapper
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.attributes.ErrorAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributesImpl
import com.veltavo.player.common.models.Playable
import com.ralranex.adtech.common.Playhead

internal class ErrorReporterImpl(telemetry: TelemetryDispatcher) : ErrorReporter {

    /**
     * Stored at construction, so replacing the dispatcher's listener afterwards does not redirect
     * this reporter's events.
     */
    private val telemetryLogger = telemetry.listener

    override fun reportSdkInitializationError(
        message: String,
        playable: Playable,
        currentContentPlayheadPositionMs: Long,
        currentStreamPlayheadPositionMs: Long,
        playbackId: String
    ) {
        // Positions are passed stream first, then content, to match buildAttributes, which
        // reverses the order of the report method's own parameters.
        telemetryLogger.onEvent(
            SdkInitializationErrorEvent(
                message,
                buildAttributes(
                    playbackId,
                    playable,
                    currentStreamPlayheadPositionMs,
                    currentContentPlayheadPositionMs
                )
            )
        )
    }

    override fun reportAdVerificationError(
        message: String,
        playable: Playable,
        currentContentPlayheadPositionMs: Long,
        currentStreamPlayheadPositionMs: Long,
        playbackId: String
    ) {
        telemetryLogger.onEvent(
            AdVerificationErrorEvent(
                message,
                buildAttributes(
                    playbackId,
                    playable,
                    currentStreamPlayheadPositionMs,
                    currentContentPlayheadPositionMs
                )
            )
        )
    }

    /**
     * App state is fixed to BACKGROUND for every report. The manifest type comes from the playable
     * through PlaybackMapper, and PlayheadAttributesImpl receives the stream playhead before the
     * content playhead.
     */
    private fun buildAttributes(
        playbackId: String,
        playable: Playable,
        streamPositionMs: Long,
        contentPositionMs: Long
    ): OpenMeasurementAttributes =
        CombinedAttributes(
            ErrorAttributesImpl(AppState.BACKGROUND),
            PlaybackAttributesImpl(
                contentId = playable.contentId,
                playbackId = playbackId,
                streamingManifestType = PlaybackMapper.toPlaybackType(playable)
            ),
            PlayheadAttributesImpl(
                Playhead.fromMillis(streamPositionMs),
                Playhead.fromMillis(contentPositionMs)
            )
        )

    /**
     * Each interface's members are forwarded to the matching part. equals and hashCode compare the
     * three parts, so reports built from equal parts give equal events.
     */
    private class CombinedAttributes(
        private val errorAttributes: EventDescriptor,
        private val playbackAttributes: PlaybackAttributes,
        private val playheadAttributes: DurationTelemetry,
    ) : OpenMeasurementAttributes,
        EventDescriptor by errorAttributes,
        DurationTelemetry by playheadAttributes,
        PlaybackAttributes by playbackAttributes {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CombinedAttributes) return false
            if (errorAttributes != other.errorAttributes) return false
            if (playbackAttributes != other.playbackAttributes) return false
            if (playheadAttributes != other.playheadAttributes) return false
            return true
        }

        override fun hashCode(): Int {
            // Combines the same three parts that equals compares, with the usual multiplier of 31,
            // so equal objects hash alike.
            var result = errorAttributes.hashCode()
            result = 31 * result + playbackAttributes.hashCode()
            result = 31 * result + playheadAttributes.hashCode()
            return result
        }

        override fun toString(): String {
            return "AttributeEventImpl(errorAttributes=$errorAttributes, " +
                "playbackAttributes=$playbackAttributes, playheadAttributes=$playheadAttributes)"
        }
    }
}
