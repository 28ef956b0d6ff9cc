package com.veltavo.player.common.events

import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.ui.common.events.UserInputEvent
import io.reactivex.Observable

/** The player's events, by kind, for its parts and its users to follow. */
interface EventConsumer {
    val playbackStateEventsObservable: Observable<PlaybackStateEvent>
    val timelineUpdateObservable: Observable<TimelineUpdatedEvent>
    val videoRendererEventObservable: Observable<VideoRendererEvent>
    val videoResizeModeChangedEventObservable: Observable<VideoResizeModeChangedEvent>
    val playerVideoViewSizeChangedEventObservable: Observable<PlayerVideoViewSizeChangedEvent>
    val playbackProgressObservable: Observable<PlaybackProgressEvent>
    val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent>
    val activeRangeChangeObservable: Observable<RangeChangeEvent>
    /** Each load and its outcome (media prepared, stream loaded, or a fatal error). */
    val loadEventsObservable: Observable<PlaybackStateEvent>
    val allEventsObservable: Observable<Any>
    /** A scrub of the time bar. */
    val scrubActionEventObservable: Observable<ScrubActionEvent>
    val lifecycleEventObservable: Observable<LifecycleEvent>
    /** The user's input on the player's screen. */
    val uiEventObservable: Observable<UserInputEvent>
}
