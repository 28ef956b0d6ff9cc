/*
 * Feeds content, ad and stop events into createPayloadStream and checks the event, section and
 * playhead of each payload it emits, with a ten-second interval for content pings. Content
 * playheads at 0, 4, 9, 11, 15 and 25 seconds give pings at 0, 11 and 25: 4 and 9 are under ten
 * seconds after 0, 11 is the first at ten or more, 15 is four after 11, and 25 is the last content
 * playhead before the ad. The ad starts at 25, so its pings count from there, and a stop during
 * the ad completes the content.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.ralranex.adtech.common.Ad
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.ContentPlaybackEvent
import com.veltavo.adtech.core.modules.events.LoadedMetadataEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlaybackState
import com.veltavo.adtech.core.modules.events.PlayheadUpdateEvent
import com.veltavo.adtech.core.modules.events.StreamContext
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Test

class PayloadStreamsTest {
    private val events = PublishSubject.create<ModuleEvent>()
    private val config = NielsenDcrConfig("travel-tv", "1.0", "travel", "tve", null, "Travel", "1.0", NielsenDcrConfig.Mode.SessionId("s-1"))

    /**
     * Both position timestamps are the same, in milliseconds.
     */
    private fun at(seconds: Long) = StreamContext("v-1", "p-1", StreamType.VOD, PlaybackPosition(Timestamp(seconds * 1000), Timestamp(seconds * 1000)))

    private val adBreak = AdBreak("break-1", "mid", AdBreak.Type.MIDROLL, Duration(30_000), 1, 1, Timestamp(25_000), AdBreak.Events(emptyList(), emptyList()))
    /**
     * The ad starts at 25_000 ms, where the break does.
     */
    private val ad = LinearAd("ad-1", LinearAd.Type.AD, Duration(30_000), Timestamp(25_000), LinearAd.Events(emptyList()), Ad(null, "source", "system", emptyList(), null, "ad-1", emptyList()))

    @Test
    fun `content pings at most every ten seconds and at its last playhead, a repeated ad start keeps its section, and a stop in a midroll completes the stream`() {
        val payloads = createPayloadStream(
            events, LoadedMetadataEvent(StreamType.VOD, VideoMetadata("v-1")), Observable.empty(), Duration(10_000),
            DcrPayloadFactoryProvider(config, FirstPartyId("fp-1", 0)),
        ).map { "${it.payload.event} ${it.payload.section} ${it.payload.playhead}" }.test()

        events.onNext(ContentPlaybackEvent.Started(at(0)))
        listOf(4L, 9, 11, 15, 25).forEach { events.onNext(PlayheadUpdateEvent(at(it))) }
        val adStarted = AdEvent.Started(ad, 0, adBreak, at(25))
        events.onNext(adStarted)
        // A second start of the same ad adds no payload.
        events.onNext(AdEvent.Started(ad, 0, adBreak, at(26)))
        // 27 seconds less the ad's start at 25 gives the ad playhead 2.
        events.onNext(PlayheadUpdateEvent(at(27)))
        // The stop carries the ad state, yet the completion reports the content section at 28.
        events.onNext(PlaybackEvent.PlaybackStopped(at(28), PlaybackState.Ad(adStarted)))

        payloads.assertValues(
            "PLAYHEAD CONTENT 0", "PLAYHEAD CONTENT 11", "PLAYHEAD CONTENT 25",
            // The ad's playhead is its offset into the ad.
            "PLAYHEAD AD 0", "PLAYHEAD AD 2",
            "COMPLETE CONTENT 28",
        )
    }
}
