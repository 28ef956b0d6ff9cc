/*
 * Turns a player's module events into Nielsen DCR payloads, each tagged with the ad and section
 * that were active when it was produced. toSectionStream scans events into Section starts. Each
 * start opens a window of events that closes at a section-bound event or at the next non-Complete
 * section. That window is paired with its Section and becomes either throttled PLAYHEAD payloads
 * from buildPayloadStream or one COMPLETE payload. concatMap drains the windows one at a time, and
 * subscribing to each one updates the shared currentAd and currentSection vars that are read when
 * every payload is wrapped.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.TimeMillis
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.ContentPlaybackEvent
import com.veltavo.adtech.core.modules.events.LoadedMetadataEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlaybackState
import com.veltavo.adtech.core.modules.events.PlayheadUpdateEvent
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal fun createPayloadStream(
    inputEvents: Observable<ModuleEvent>,
    loadedMetadata: LoadedMetadataEvent,
    dynamicVideoMetadata: Observable<VideoMetadata>,
    timeBetweenPayloads: Duration,
    sectionPayloadsFactory: PayloadFactoryProvider,
): Observable<SectionPayload> {
    val streamType = loadedMetadata.streamType
    // share lets the several streams derived below observe one upstream subscription instead of
    // each subscribing to inputEvents on its own.
    val sharedEvents = inputEvents.share()

    // Written by each section's doOnSubscribe and read for every payload, including the closing
    // COMPLETE from streamCompleteEvents, which gets whatever was set last.
    var currentAd: LinearAd? = null
    var currentSection: PlaybackPosition? = null

    val sections = sharedEvents.toSectionStream().share()
    // The timeMillis of the first section ever started, passed as startPosition to every section's
    // payload factory; take(1) keeps later sections from changing it.
    val playheadOffset = sections
        .map { section -> TimeMillis(section.playbackPosition.timeMillis) }
        .take(1)
        .share()

    val videoMetadata = dynamicVideoMetadata
        .map { downstreamVideo -> downstreamVideo.toProgramMetadata() }
        .startWith(loadedMetadata.videoMetadata.toProgramMetadata())
    // replay(1).autoConnect() hands each later subscriber the latest ProgramMetadata, and the
    // loaded metadata is seeded first, so take(1) and withLatestFrom below find a program at once.
    val program = videoMetadata.replay(1).autoConnect()

    // takeUntil passes sections up to and including the first Complete, and lastElement keeps the
    // final one. The filter lets it through only when sections ended without a Complete; for
    // example, Ad then Content then end leaves Content, and one COMPLETE payload is built from the
    // latest playhead update. If no PlayheadUpdateEvent was seen, withLatestFrom drops it.
    val streamCompleteEvents = sections
        .takeUntil { section -> section is Section.Complete }
        .lastElement()
        .filter { section -> section !is Section.Complete }
        .toObservable()
        .withLatestFrom(
            sharedEvents.ofType(PlayheadUpdateEvent::class.java),
            program,
            playheadOffset,
        ) { _, complete, currentProgram, startPosition ->
            val completeSection = Section.Complete(complete.playbackPosition)
            // The playhead is mapped as for a Complete section, so on non-live streams it is the
            // content position, not an ad offset.
            sectionPayloadsFactory
                .forSection(
                    section = completeSection,
                    startPosition = startPosition,
                )
                .createPayload(
                    playhead = streamType.playheadMapperFor(completeSection)(complete.playbackPosition),
                    event = RegionalNielsenPayload.NielsenEvent.COMPLETE,
                    program = currentProgram,
                )
        }

    return sharedEvents
        .window(sections) {
            sharedEvents
                .filter { event -> isSectionBound(event) }
                .cast(Any::class.java)
                .ambWith(sections.filter { section -> section !is Section.Complete })
        }
        .withLatestFrom(playheadOffset) { sectionStream, startPosition -> Pair(sectionStream, startPosition) }
        .zipWith(sections) { (sectionEvents, startPosition), section ->
            val payloadFactoryForSection = sectionPayloadsFactory.forSection(section, startPosition)

            val sectionAd = (section as? Section.Ad)?.adStartEvent?.ad
            val sectionPlayheadMapper = streamType.playheadMapperFor(section)
            val sectionEventsSelector = section.eventSelector()

            // Shared because buildPayloadStream subscribes twice to it, once through scan and once
            // through lastElement.
            val sectionHeartbeats = sectionEvents
                .ofType(PlayheadUpdateEvent::class.java)
                .map { inSection -> sectionPlayheadMapper(inSection.playbackPosition) }
                .share()

            // A Complete section yields exactly one COMPLETE payload with the first program value;
            // any other section yields throttled PLAYHEAD payloads starting from its own start
            // playhead.
            val sectionPayloads = when (section) {
                is Section.Complete -> program
                    .take(1)
                    .map { completionProgram ->
                        payloadFactoryForSection.createPayload(
                            playhead = sectionPlayheadMapper(section.playbackPosition),
                            event = RegionalNielsenPayload.NielsenEvent.COMPLETE,
                            program = completionProgram,
                        )
                    }
                else -> buildPayloadStream(
                    sharedPlayheadUpdates = sectionHeartbeats,
                    initialPlayhead = sectionPlayheadMapper(section.playbackPosition),
                    timeBetweenPayloads = timeBetweenPayloads,
                    programMetadataRx = program,
                    payloadFactoryForSection = payloadFactoryForSection,
                )
            }

            val sectionPosition = sectionEventsSelector(section.playbackPosition)
            // concatMap subscribes to a section's payloads only after the previous section's
            // payloads complete, so this runs just as they begin; currentAd becomes null for
            // Content and Complete sections.
            sectionPayloads.doOnSubscribe {
                currentAd = sectionAd
                currentSection = sectionPosition
            }
        }
        .concatMap { it }
        .mergeWith(streamCompleteEvents)
        .map { payload ->
            SectionPayload(
                payload = payload,
                ad = currentAd,
                section = currentSection,
            )
        }
}

/**
 * Events that close the open section window in createPayloadStream.
 */
private fun isSectionBound(event: ModuleEvent): Boolean =
    event is PlaybackEvent.StreamEnded
        || event is PlaybackEvent.StreamReset
        || event is PlaybackEvent.PlaybackStopped
        || event is AdEvent.Completed
        || event is ContentPlaybackEvent.Ended
        || event is PlaybackEvent.PlaybackInterrupted

/**
 * Live streams use the position's timeMillis as is. Otherwise Content and Complete sections use
 * contentPosition, and an Ad uses the stream time since its start event. For example, an ad
 * started at stream position 120 and now at 135 gives 15, which is then passed through
 * toUnit(TimeUnit.SECONDS).
 */
private fun StreamType.playheadMapperFor(
    section: Section,
): (PlaybackPosition) -> Timestamp = { position ->
    if (this == StreamType.LIVE) {
        Timestamp(position.timeMillis)
    } else {
        when (section) {
            is Section.Content,
            is Section.Complete -> position.contentPosition
            is Section.Ad -> position.streamPosition.minus(
                section.adStartEvent.playbackPosition.streamPosition
                    .durationSince(Timestamp(0L))
            )
        }.toUnit(TimeUnit.SECONDS)
    }
}

// Scan state: whether the next play starts a new stream, the last section started,
// and the section started by the current event (null when none was started).
private fun Observable<ModuleEvent>.toSectionStream(): Observable<Section> = this
    .scan(Triple<Boolean, Section?, Section?>(true, null, null)) { scanned, event ->
        val (shouldLoadSection, lastSectionStarted, _) = scanned
        // newSection is non-null only when this event starts a section; the middle element keeps
        // the last started one so repeats can be recognised.
        val newSection = updateCurrentSectionWith(event, lastSectionStarted, shouldLoadSection)

        // The flag turns false once anything starts and true after a stream end or reset, so only
        // the first PlaybackStarted after such a point can open a section. The seed triple that
        // scan emits is dropped by the filter below, as its third element is null.
        Triple(
            when (event) {
                is AdEvent.Started,
                is ContentPlaybackEvent.Started,
                is PlaybackEvent.PlaybackStarted,
                -> false
                is PlaybackEvent.StreamEnded,
                is PlaybackEvent.StreamReset,
                -> true
                else -> shouldLoadSection
            },
            newSection ?: lastSectionStarted,
            newSection,
        )
    }
    .filter { it.third != null }
    .map { section -> section.third!! }

/**
 * Returns the section this event starts, or null when it starts none.
 */
private fun updateCurrentSectionWith(
    event: ModuleEvent,
    lastSectionStarted: Section?,
    playStartsNew: Boolean,
): Section? = when (event) {
    is AdEvent.Started -> {
        // A repeated start of the same ad, matching the last Ad section, opens nothing.
        if (
            lastSectionStarted is Section.Ad && event.isSameAs(lastSectionStarted.adStartEvent)
        ) null else
            Section.Ad(
                playhead = event.playbackPosition,
                adStartEvent = event,
            )
    }
    is ContentPlaybackEvent.Started -> {
        when {
            // Consecutive content starts collapse into one Content section; after an Ad or
            // Complete a new one opens.
            lastSectionStarted is Section.Content -> null
            else -> Section.Content(
                playhead = event.playbackPosition,
                mediaSessionStartEvent = event,
            )
        }
    }
    is PlaybackEvent.PlaybackCompleted -> {
        Section.Complete(event.playbackPosition)
    }
    is PlaybackEvent.PlaybackStopped -> {
        // Only close the main section if the post-roll is not playing
        when (val state = event.playbackState) {
            is PlaybackState.Ad -> when (state.adBreak.type) {
                // Stopping during a post-roll keeps the section open; a stop during any other
                // break type ends it with a Complete.
                AdBreak.Type.POSTROLL -> null
                else -> Section.Complete(event.playbackPosition)
            }
            else -> Section.Complete(event.playbackPosition)
        }
    }
    is PlaybackEvent.PlaybackStarted -> {
        // A play that starts a new stream opens a section for whatever is playing at that moment
        if (playStartsNew) when (val state = event.playbackState) {
            is PlaybackState.Content -> Section.Content(
                playhead = event.playbackPosition,
                mediaSessionStartEvent = state,
            )
            is PlaybackState.Ad -> Section.Ad(
                playhead = event.playbackPosition,
                adStartEvent = state.adEvent,
            )
            else -> null
        } else null
    }
    else -> null
}

/**
 * Ad events match by ad index and ad break index only.
 */
private fun AdEvent.isSameAs(other: AdEvent): Boolean =
    adIndex == other.adIndex && adBreak.index == other.adBreak.index

/**
 * The returned function ignores its argument and yields the section's own playback position.
 */
private fun Section.eventSelector(): (PlaybackPosition) -> PlaybackPosition = { _ -> playbackPosition }

/**
 * With timeBetweenPayloads of 10, initialPlayhead 0 and updates 4, 11, 15, 22, 25, scan yields 0,
 * 0, 11, 11, 22, 22, and distinctUntilChanged leaves 0, 11, 22. When the window ends, lastElement
 * adds 25.
 */
private fun buildPayloadStream(
    sharedPlayheadUpdates: Observable<Timestamp>,
    initialPlayhead: Timestamp,
    timeBetweenPayloads: Duration,
    programMetadataRx: Observable<ProgramMetadata>,
    payloadFactoryForSection: SectionPayloadFactory,
): Observable<RegionalNielsenPayload> {
    // Keeps the last emitted playhead until enough time has passed; the final playhead is always emitted
    val deduplicated = sharedPlayheadUpdates.scan(initialPlayhead) { last, next ->
        if (next.durationSince(last) >= timeBetweenPayloads) next else last
    }.mergeWith(sharedPlayheadUpdates.lastElement())
        .distinctUntilChanged()

    // Each kept playhead becomes a PLAYHEAD payload carrying the most recent program metadata.
    val payloadsStream = deduplicated.withLatestFrom(programMetadataRx) { playhead, program ->
        payloadFactoryForSection.createPayload(
            playhead = playhead,
            event = RegionalNielsenPayload.NielsenEvent.PLAYHEAD,
            program = program,
        )
    }

    return payloadsStream
}
