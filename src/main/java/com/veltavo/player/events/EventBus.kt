package com.veltavo.player.events

import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.events.PlayerVideoViewSizeChangedEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoRendererEvent
import com.veltavo.player.common.events.VideoResizeModeChangedEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.ui.common.events.UserInputEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** One player's events: what its parts publish reaches those that follow that kind of event. */
class EventBus : EventPublisher, EventConsumer {
    private val events = PublishSubject.create<Any>().toSerialized()

    override fun publish(event: Any) = events.onNext(event)

    override val playbackStateEventsObservable: Observable<PlaybackStateEvent> =
        events.ofType(PlaybackStateEvent::class.java)
    // The stream's timeline is a state too (see the range below): a part that follows it only once
    // the stream has loaded first gets the timeline that stands.
    override val timelineUpdateObservable: Observable<TimelineUpdatedEvent> =
        events.ofType(TimelineUpdatedEvent::class.java).replay(1).autoConnect(0)
    override val videoRendererEventObservable: Observable<VideoRendererEvent> =
        events.ofType(VideoRendererEvent::class.java)
    override val videoResizeModeChangedEventObservable: Observable<VideoResizeModeChangedEvent> =
        events.ofType(VideoResizeModeChangedEvent::class.java)
    override val playerVideoViewSizeChangedEventObservable: Observable<PlayerVideoViewSizeChangedEvent> =
        events.ofType(PlayerVideoViewSizeChangedEvent::class.java)
    override val playbackProgressObservable: Observable<PlaybackProgressEvent> =
        events.ofType(PlaybackProgressEvent::class.java)
    override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent> =
        events.ofType(CastRemotePlayerEvent::class.java)
    // The range the playhead is in is a state: a part that starts following it late (such as a
    // plug-in that waits for the stream's load) first gets the range that stands.
    override val activeRangeChangeObservable: Observable<RangeChangeEvent> =
        events.ofType(RangeChangeEvent::class.java).replay(1).autoConnect(0)
    // So are the stream's load and its outcome: the player is built and loads at once, and a
    // plug-in that follows the loads on its own dispatcher first gets the load that stands, then
    // its outcome if it came.
    override val loadEventsObservable: Observable<PlaybackStateEvent> = playbackStateEventsObservable
        .publish { states ->
            states.ofType(PlaybackStateEvent.LoadStartedEvent::class.java).map { load ->
                states.filter {
                    it is PlaybackStateEvent.MediaPreparedEvent || it is PlaybackStateEvent.StreamLoadedEvent ||
                        (it as? PlaybackStateEvent.PlayerErrorEvent)?.isFatal() == true
                }.take(1).startWith(load).replay(2).autoConnect(0)
            }
        }
        .replay(1).autoConnect(0)
        .switchMap { it }
    override val allEventsObservable: Observable<Any> = events
    override val scrubActionEventObservable: Observable<ScrubActionEvent> = events.ofType(ScrubActionEvent::class.java)
    override val lifecycleEventObservable: Observable<LifecycleEvent> = events.ofType(LifecycleEvent::class.java)
    override val uiEventObservable: Observable<UserInputEvent> = events.ofType(UserInputEvent::class.java)
}
