/*
 * Bridges core ad tracking to ad modules. createInstance builds one Coordinator per player, passes
 * it to CoreAdTrackingPlugin as the tracker factory, and passes it to each module factory as the
 * event source. For each stream given to createAdTracker, the coordinator subscribes to the
 * playhead, content ranges and player state, and republishes them as module events. Per-ad
 * Emitters put ad-break and linear-ad events on the same subject. Two values are shared: the last
 * playback state, which tags play and stop events, and the last playhead context, which end() uses
 * for StreamEnded.
 */
package com.veltavo.adtech.sdk.compat

import com.ralranex.adtech.common.Milliseconds
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.ContentPlaybackEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlaybackState
import com.veltavo.adtech.core.modules.events.PlayheadUpdateEvent
import com.veltavo.adtech.core.modules.events.StreamContext
import com.veltavo.adtech.sdk.core.domain.AdRange
import com.veltavo.adtech.sdk.core.domain.AdRange.AdBreakRange.AdBreakPlacement
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange.LinearAdCategory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEmitterFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEventEmitter
import com.veltavo.adtech.sdk.core.domain.PlaybackStream
import com.veltavo.adtech.sdk.core.domain.PlayerState
import com.veltavo.adtech.sdk.core.plugin.CoreAdTrackingPlugin
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.rx2.asObservable

/**
 * The player plug-in that hosts the ad modules. Each player gets a coordinator, which turns the
 * ranges, playhead and states of its stream, as the core ad tracking follows them, into playback,
 * content, playhead, ad-break and linear-ad events, and a module from each factory on that coordinator.
 */
internal class AdTechCompatPlugin(private val modules: List<AdModule.AdModuleFactory>) : PlayerPlugin {

    /**
     * Everything here is per player: one coordinator, one tracking plugin and one module from each
     * factory.
     */
    override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
        val coordinator = Coordinator()
        val tracking = CoreAdTrackingPlugin(3_000L, playerEvents, null, coordinator)
        // Modules are created after the tracking plugin; events is a PublishSubject, so a module
        // sees only events emitted after it subscribes.
        modules.forEach { it.create(coordinator) }
        return object : PlayerPluginInstance {
            /**
             * The tracking plugin is released before end(), which emits StreamEnded if a playhead
             * was ever seen and then completes the event stream.
             */
            override fun release() {
                tracking.release()
                coordinator.end()
            }
        }
    }

    /**
     * Acts both as the CoordinatorApi that modules read and as the PlaybackAdTrackerFactory that
     * the tracking plugin calls for each stream.
     */
    private class Coordinator : CoordinatorApi, PlaybackAdTrackerFactory {
        /**
         * Serialized because onNext is called from several Rx subscriptions and from the emitters,
         * which may run on different threads.
         */
        private val events = PublishSubject.create<ModuleEvent>().toSerialized()

        /**
         * Returns the subject itself; nothing is replayed to late subscribers.
         */
        override fun events(): Observable<ModuleEvent> = events

        /** The stream that plays, as its last range gave it: null until its first range. */
        @Volatile
        private var playing: PlaybackState? = null
        /**
         * set() disposes the previous stream's subscriptions, so only the latest stream from
         * createAdTracker feeds events.
         */
        private val streamEvents = SerialDisposable()

        /** Where the stream's playhead last stood. */
        @Volatile
        private var lastContext: StreamContext? = null

        /** The player is let go: its stream ends where it stood. */
        fun end() {
            // Disposing first stops playhead updates from landing after StreamEnded.
            streamEvents.dispose()
            lastContext?.let { events.onNext(PlaybackEvent.StreamEnded(it)) }
            // Once the subject completes, later onNext calls are dropped.
            events.onComplete()
        }

        /**
         * Called once per stream. It resets the playback state, emits Started, subscribes to the
         * stream's flows, and returns the per-ad emitter factory.
         */
        override fun createAdTracker(stream: PlaybackStream): LinearAdEmitterFactory {
            // A dynamic manifest marks the stream as live; any other stream is treated as VOD.
            val streamType = if (stream.isManifestDynamic) StreamType.LIVE else StreamType.VOD
            // The stream gives one playhead, so the content position is that of the stream.
            val context = { at: Long ->
                StreamContext(stream.contentId, stream.playbackId, streamType, PlaybackPosition(Timestamp(at), Timestamp(at)))
            }
            // Until the first content range or ad start, PlaybackStarted and PlaybackStopped carry
            // a null state.
            playing = null
            // Started uses the playhead as it stands when the tracker is created.
            events.onNext(PlaybackEvent.Started(context(stream.playheadPosition)))
            // The playhead, the content's starts and the player's plays and stops, for the modules that measure them.
            streamEvents.set(CompositeDisposable(
                stream.playheadState.asObservable().subscribe { events.onNext(PlayheadUpdateEvent(context(it.positionMs).also { at -> lastContext = at })) },
                stream.activeRange.filterIsInstance<AdRange.ContentRange>().asObservable().subscribe {
                    // Set before the emit, so a later PlaybackStarted reports Content until an ad
                    // start replaces it.
                    playing = PlaybackState.Content
                    // Uses the range's own start, not the live playhead. Example: a content range
                    // starting at 120000 ms yields a context with both timestamps at 120000.
                    events.onNext(ContentPlaybackEvent.Started(context(it.startTime.positionMs)))
                },
                stream.playbackState.asObservable().subscribe { state ->
                    when (state) {
                        is PlayerState.Playing -> events.onNext(PlaybackEvent.PlaybackStarted(context(state.playhead.positionMs), playing))
                        is PlayerState.Stopped -> events.onNext(PlaybackEvent.PlaybackStopped(context(stream.playheadPosition), playing))
                        else -> Unit
                    }
                },
            ))
            // Each linear ad range gets its own Emitter, sharing this stream's context builder and
            // the coordinator's subject.
            return object : LinearAdEmitterFactory {
                override fun createEmitter(linearAdRange: LinearAdRange): LinearAdEventEmitter =
                    Emitter(linearAdRange.toLinearAd(), linearAdRange.adIndex, linearAdRange.toAdBreak(), context)
            }
        }

        /**
         * Inner, so it can write the coordinator's events and playing state.
         */
        private inner class Emitter(
            private val ad: LinearAd,
            private val adIndex: Int,
            private val adBreak: AdBreak,
            private val context: (Long) -> StreamContext,
        ) : LinearAdEventEmitter {
            /**
             * The break start uses the playhead passed in, not the range's start time.
             */
            override fun onAdBreakStart(playhead: Milliseconds) = events.onNext(AdBreakEvent.Started(adBreak, context(playhead.value)))
            override fun onAdBreakComplete(playhead: Milliseconds) = events.onNext(AdBreakEvent.Ended(adBreak, context(playhead.value)))
            /**
             * A skipped break emits the same Ended as a completed one, so modules cannot tell the
             * two apart.
             */
            override fun onAdBreakSkip(playhead: Milliseconds) = events.onNext(AdBreakEvent.Ended(adBreak, context(playhead.value)))
            /**
             * Impression is always emitted before Started for the same context.
             */
            override fun onLinearAdStart(playhead: Milliseconds) {
                val at = context(playhead.value)
                events.onNext(AdEvent.Impression(ad, adIndex, adBreak, at))
                val started = AdEvent.Started(ad, adIndex, adBreak, at)
                // The playing state becomes this ad before Started goes out, and stays so until
                // the next content range.
                playing = PlaybackState.Ad(started)
                events.onNext(started)
            }
            /**
             * All three quartiles emit the same Quartile type, which carries no field naming the
             * quartile.
             */
            override fun onLinearAdFirstQuartile(playhead: Milliseconds) = quartile(playhead)
            override fun onLinearAdMidpoint(playhead: Milliseconds) = quartile(playhead)
            override fun onLinearAdThirdQuartile(playhead: Milliseconds) = quartile(playhead)
            /**
             * Only completion emits Completed; a skipped ad emits nothing of its own.
             */
            override fun onLinearAdComplete(playhead: Milliseconds) = events.onNext(AdEvent.Completed(ad, adIndex, adBreak, context(playhead.value)))
            override fun onLinearAdSkip(playhead: Milliseconds) = Unit
            /**
             * Progress ticks are dropped; playhead updates already come from the stream
             * subscription.
             */
            override fun onLinearAdProgress(playhead: Milliseconds) = Unit

            /**
             * Shared by all three quartile callbacks.
             */
            private fun quartile(playhead: Milliseconds) = events.onNext(AdEvent.Quartile(ad, adIndex, adBreak, context(playhead.value)))
        }
    }
}

/** The ad as the modules see it; the stream gives its impression beacons. */
private fun LinearAdRange.toLinearAd() = LinearAd(
    adId = ad.adId,
    type = when (adCategory) {
        // An expression when over the enum must be exhaustive, so a new category fails to compile
        // until it is mapped.
        LinearAdCategory.AD -> LinearAd.Type.AD
        LinearAdCategory.FILLER -> LinearAd.Type.FILLER
        LinearAdCategory.KIDS_BUMPER -> LinearAd.Type.KIDS_BUMPER
        LinearAdCategory.SPONSOR -> LinearAd.Type.SPONSOR
    },
    duration = durationMs,
    streamStartPosition = Timestamp(startTime.positionMs),
    events = LinearAd.Events(impressions = ad.beaconsImpressions),
    info = ad,
)

/** The ad's break as the modules see it; the stream gives no beacons for a break. */
private fun LinearAdRange.toAdBreak() = AdBreak(
    id = breakRange.id,
    name = breakRange.name,
    type = when (breakRange.position) {
        // The same exhaustiveness holds here: each placement maps to the break type of the same
        // name.
        AdBreakPlacement.PREROLL -> AdBreak.Type.PREROLL
        AdBreakPlacement.MIDROLL -> AdBreak.Type.MIDROLL
        AdBreakPlacement.POSTROLL -> AdBreak.Type.POSTROLL
    },
    duration = breakRange.durationMs,
    adCount = breakRange.adCount,
    index = breakRange.adIndex,
    streamStartPosition = Timestamp(breakRange.startTime.positionMs),
    events = AdBreak.Events(starts = emptyList(), ends = emptyList()),
)
