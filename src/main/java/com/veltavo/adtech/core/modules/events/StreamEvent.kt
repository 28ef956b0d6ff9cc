package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.AdBreak
import io.reactivex.Observable

/** An event of a playing stream: its video, its playback and where the playhead stood. */
interface StreamEvent : ModuleEvent {
    val videoId: String
    val playBackId: String
    val streamType: StreamType
    val playbackPosition: PlaybackPosition
}

/** A stream event, stamped with the playhead at the time it happened. */
typealias TimestampedEvent = StreamEvent

/** The playhead in the content, ads left out, and in the stream, with the wall-clock time it was taken at. */
data class PlaybackPosition(
    val contentPosition: Timestamp,
    val streamPosition: Timestamp,
    val timeMillis: Long = System.currentTimeMillis(),
)

/** The stream and playhead that an event happened at. */
data class StreamContext(
    override val videoId: String,
    override val playBackId: String,
    override val streamType: StreamType,
    override val playbackPosition: PlaybackPosition,
) : StreamEvent

/** A stream's playback: its start, the player's plays and stops, and its end. */
sealed class PlaybackEvent : StreamEvent {
    class Started(context: StreamContext) : PlaybackEvent(), StreamEvent by context

    /** The player plays, with what plays at that moment (null before the stream's first range). */
    class PlaybackStarted(context: StreamContext, val playbackState: PlaybackState?) : PlaybackEvent(), StreamEvent by context

    /** The player stops, with what played at that moment. */
    class PlaybackStopped(context: StreamContext, val playbackState: PlaybackState?) : PlaybackEvent(), StreamEvent by context

    // Nielsen DCR's sections also close at a completion, an interruption and a reset, which this
    // player's coordinator does not give.
    class PlaybackCompleted(context: StreamContext) : PlaybackEvent(), StreamEvent by context
    class PlaybackInterrupted(context: StreamContext) : PlaybackEvent(), StreamEvent by context

    /** The player is let go: its stream ends where it stood. */
    class StreamEnded(context: StreamContext) : PlaybackEvent(), StreamEvent by context
    class StreamReset(context: StreamContext) : PlaybackEvent(), StreamEvent by context
}

/** The content, between the ad breaks, as it starts and ends (the coordinator gives its starts). */
sealed class ContentPlaybackEvent : StreamEvent {
    class Started(context: StreamContext) : ContentPlaybackEvent(), StreamEvent by context
    class Ended(context: StreamContext) : ContentPlaybackEvent(), StreamEvent by context
}

/** Where the playhead stands as the stream plays. */
class PlayheadUpdateEvent(context: StreamContext) : StreamEvent by context

/** What plays: the content, or an ad, as its start event gave it. */
sealed class PlaybackState {
    object Content : PlaybackState()

    class Ad(val adEvent: AdEvent) : PlaybackState() {
        val adBreak: AdBreak get() = adEvent.adBreak
    }
}

/** A loaded stream, with what it plays. */
class LoadedMetadataEvent(val streamType: StreamType, val videoMetadata: VideoMetadata)

/** Follows each playback from its start with the stream that the mapper makes for it. */
fun <R : Any> Observable<ModuleEvent>.switchMapOnPlaybackStart(mapper: (PlaybackEvent.Started) -> Observable<R>): Observable<R> =
    ofType(PlaybackEvent.Started::class.java).switchMap { mapper(it) }
