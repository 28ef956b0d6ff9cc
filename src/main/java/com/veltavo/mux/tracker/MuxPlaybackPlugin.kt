/*
 * Attaches the playback measurement to each player. createInstance builds a MuxPlaybackTracker and
 * subscribes it to the player's event streams, to the session's selected audio track and to the
 * cast session state. All of these subscriptions are held in one CompositeDisposable. The playback
 * state stream also records the session id from the ready event, so later fatal errors are passed
 * on with it. Releasing the instance disposes the subscriptions, then stops and destroys the
 * tracker.
 */
package com.veltavo.mux.tracker

import android.content.Context
import com.veltavo.mux.config.MuxConfig
import com.veltavo.player.castsender.RemotePlayerEventBus
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.events.DurationEvent
import com.veltavo.player.common.events.ErrorEvent
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.MediaEvent
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.TrackChangeEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackControls
import com.veltavo.player.ui.core.PLAYER_SESSION
import io.reactivex.disposables.CompositeDisposable

/**
 * The playback measurement as a player plug-in: each player gets a [MuxPlaybackTracker] that hears
 * its events, its audio choice and its cast state, until the player is released. A fatal error
 * also reaches the tracker with the playback session it ended.
 */
class MuxPlaybackPlugin(private val context: Context, private val config: MuxConfig) : PlayerPlugin {
    /**
     * Runs once per player, so each instance has its own tracker, session id and subscriptions;
     * only the context and config are shared.
     */
    override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
        // The player session's Koin scope supplies the track controls and the cast event bus. It
        // is only looked up here, not created, so it must already exist when the player is
        // created.
        val session = DebugSettings.koin.getScope(PLAYER_SESSION)
        val tracker = MuxPlaybackTracker(context, config)
        // Stays empty until a PlayerReadyEvent arrives, so a fatal error before that is reported
        // with an empty session id.
        var sessionId = ""
        val disposables = CompositeDisposable(
            playerEvents.playbackStateEventsObservable.subscribe { event ->
                if (event is PlaybackStateEvent.PlayerReadyEvent) sessionId = event.sessionId
                // Only fatal errors reach onMediaError, and they reach it before onPlayerEvent
                // hears the same error state. Non-fatal errors go to onPlayerEvent alone.
                if (event is PlaybackStateEvent.PlayerErrorEvent && event.isFatal()) tracker.onMediaError(ErrorEvent(sessionId, event))
                tracker.onPlayerEvent(event)
            },
            playerEvents.activeRangeChangeObservable.subscribe(tracker::onRangeChanged),
            playerEvents.playbackProgressObservable.subscribe(tracker::onPlayheadEvent),
            playerEvents.playerVideoViewSizeChangedEventObservable.subscribe { tracker.onViewSizeChanged(it.width, it.height) },
            playerEvents.allEventsObservable.subscribe { event ->
                when (event) {
                    is MediaEvent -> tracker.onMediaEvent(event)
                    is TrackChangeEvent -> tracker.onTrackChanged(event)
                    is DurationEvent -> tracker.onDurationEvent(event)
                    is NetworkEvent.NetworkLoadStartedEvent -> tracker.onNetworkRequest(event)
                    is NetworkEvent.NetworkLoadCompletedEvent -> tracker.onNetworkResponse(event)
                    is NetworkEvent.NetworkLoadErrorEvent -> tracker.onNetworkError(event)
                    is NetworkEvent.NetworkLoadCanceledEvent -> tracker.onNetworkCancel(event)
                }
            },
            session.get<TrackControls>().audio.stateSubject.subscribe { selected ->
                (selected.track as? Track.AudioTrack)?.let { tracker.onTrackChanged(TrackChangeEvent.AudioTrackChangeEvent(it)) }
            },
            session.get<RemotePlayerEventBus>().sessionStateObservable.subscribe(tracker::onCastStateChange),
        )
        // The returned instance holds nothing but the release step; the tracker and subscriptions
        // live in this closure.
        return object : PlayerPluginInstance {
            override fun release() {
                // Disposing first stops any further events from reaching the tracker while it
                // stops and is destroyed.
                disposables.dispose()
                tracker.onStop()
                tracker.onDestroy()
            }
        }
    }
}
