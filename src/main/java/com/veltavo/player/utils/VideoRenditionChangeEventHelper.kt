/*
 * Builds rendition-changed events from format changes, adding the last decoder name, and
 * republishes the last event with new dimensions when the rendered size differs. A decoder
 * initialized before a format change gives its name to that event. The last published event is
 * kept so size updates can copy it.
 */
package com.veltavo.player.utils

import androidx.media3.common.VideoSize
import com.veltavo.player.common.events.MediaEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.events.EventPublisher

/**
 * Publishes a rendition change when the video format changes, with the decoder that plays it, and
 * again when the rendered size differs from the format's.
 */
class VideoRenditionChangeEventHelper(private val eventPublisher: EventPublisher) {
    /**
     * Null until a decoder initializes; after that it keeps the last name given.
     */
    private var decoderName: String? = null
    private var rendition: PlaybackStateEvent.RenditionChangedEvent? = null

    fun onDecoderInitialized(decoderName: String) {
        this.decoderName = decoderName
    }

    fun onVideoFormatChanged(
        width: Int,
        height: Int,
        frameRate: Float,
        bitrate: Int,
        playbackCodec: String,
        dynamicRangeType: DynamicRangeType,
    ) = publish(PlaybackStateEvent.RenditionChangedEvent(width, height, frameRate, bitrate, playbackCodec, dynamicRangeType, decoderName))

    /**
     * Does nothing before the first format event, and a zero width counts as no size yet. E.g. a
     * last event of 1920x1080 and a size event of 1280x720 publishes a copy at 1280x720 with the
     * same frame rate, bitrate, codec and decoder.
     */
    fun onVideoSizeChanged(videoSize: VideoSize, videoSizeEvent: MediaEvent.VideoSizeEvent) {
        val current = rendition ?: return
        if (videoSize.width > 0 && (current.width != videoSizeEvent.width || current.height != videoSizeEvent.height)) {
            publish(current.copy(width = videoSizeEvent.width, height = videoSizeEvent.height))
        }
    }

    private fun publish(event: PlaybackStateEvent.RenditionChangedEvent) {
        // Stored before publishing, so the next size check compares against this event.
        rendition = event
        eventPublisher.publish(event)
    }
}
