package com.veltavo.player.common.events

import com.veltavo.player.common.core.AudioCodecType
import com.veltavo.player.common.core.VideoCodecType
import com.veltavo.player.common.core.VideoResizeMode
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.tracks.ImageTrack
import com.veltavo.player.tracks.Track

/** What the player learns of the video it plays. */
sealed class MediaEvent {
    data class FrameRateEvent(val frameRate: Float) : MediaEvent()
    data class BitrateEvent(val bitrate: Int) : MediaEvent()
    data class VideoCodecEvent(val codec: String, val codecType: VideoCodecType, val decoderName: String?) : MediaEvent()
    data class DynamicRangeEvent(val dynamicRangeType: DynamicRangeType) : MediaEvent()
    data class VideoSizeEvent(val width: Int, val height: Int, val pixelWidthHeightRatio: Float) : MediaEvent()
    data class PlaybackRateEvent(val rate: Float) : MediaEvent()
    data class SourceIndexEvent(val sourceIndex: Int) : MediaEvent()
    data class VideoTrackEvent(val track: VideoTrack, val sourceUrl: String) : MediaEvent()
    data class ContentTypeEvent(val contentType: ContentType) : MediaEvent()
    class UnknownMediaEvent : MediaEvent()

    data class VideoTrack(val name: String)

    enum class ContentType(val value: String) { VOD("vod"), LIVE("live") }
}

/** What the player learns of the audio it plays. */
sealed class TrackChangeEvent {
    data class AudioBitrateEvent(val bitrate: Int) : TrackChangeEvent()
    data class AudioCodecEvent(val codec: String, val codecType: AudioCodecType) : TrackChangeEvent()
    data class AudioTrackChangeEvent(val track: Track.AudioTrack) : TrackChangeEvent()
    class VideoTrackChangeEvent : TrackChangeEvent()
}

/** The stream's image tracks changed: all of them as they stand now. */
data class ImageTracksEvent(val imageTracks: List<ImageTrack>)

/** The stream's duration, in stream time. */
data class DurationEvent(val durationMs: Long)

/** The playback timeline changed. */
data class TimelineUpdatedEvent(val timeline: Timeline)

/** What the video renderer reports. */
sealed class VideoRendererEvent {
    data class VideoSize(val width: Int, val height: Int) : VideoRendererEvent()
}

/** The video is to fit or fill its view. */
data class VideoResizeModeChangedEvent(val videoResizeMode: VideoResizeMode)

/** The part of the timeline that the playhead entered: an ad of a break, or content. */
data class RangeChangeEvent(val range: Range, val playheadData: PlayheadData)
