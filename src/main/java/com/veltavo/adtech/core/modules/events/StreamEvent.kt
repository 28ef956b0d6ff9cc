package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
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

/** The playhead in the content, ads left out, and in the stream. */
data class PlaybackPosition(val contentPosition: Timestamp, val streamPosition: Timestamp)

/** The stream and playhead that an event happened at. */
data class StreamContext(
    override val videoId: String,
    override val playBackId: String,
    override val streamType: StreamType,
    override val playbackPosition: PlaybackPosition,
) : StreamEvent

/** A stream's playback, as it starts. */
sealed class PlaybackEvent : StreamEvent {
    class Started(context: StreamContext) : PlaybackEvent(), StreamEvent by context
}

/** Follows each playback from its start with the stream that the mapper makes for it. */
fun <R : Any> Observable<ModuleEvent>.switchMapOnPlaybackStart(mapper: (PlaybackEvent.Started) -> Observable<R>): Observable<R> =
    ofType(PlaybackEvent.Started::class.java).switchMap { mapper(it) }
