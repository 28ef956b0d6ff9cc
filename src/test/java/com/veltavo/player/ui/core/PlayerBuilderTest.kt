/*
 * Exercises players built through Host.buildPlayer, which wraps PlayerBuilder with a resolver that
 * always returns the given StreamInfo from the stub server. build() subscribes to each player's
 * playback state events and appends them to the shared events list. awaitEvent steps the main
 * looper and the clock in 20 ms steps until an event of the wanted type appears. The session's
 * ExoPlayerWrapper, DvrTracker and ExoPlayerEventHandler come from the PLAYER_SESSION Koin scope.
 * The tests cover playback and seeking, retries, the one-session rule, the DVR window's
 * arithmetic, DRM and codec events, and DASH image tracks.
 */
package com.veltavo.player.ui.core

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.ExistingPlayerException
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.ImageTracksEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.events.PlayerErrorCode
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.utils.PlaybackErrorCodes
import com.veltavo.player.errors.warnings.UnknownCodecWarning
import com.veltavo.player.exoplayer.DvrTracker
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.ImageTrack
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** A player built into a screen plays the stand-in server's clip through the app's resolver. */
@RunWith(RobolectricTestRunner::class)
class PlayerBuilderTest {
    private val server = ApiStubServer().start()
    /**
     * Holds every event of every player built in the test, in arrival order; the tests read it
     * after stepping the looper.
     */
    private val events = mutableListOf<PlaybackStateEvent>()

    @After
    fun tearDown() = Host.stop(server)

    private fun build(clip: String, type: MediaRepresentationType = MediaRepresentationType.OTHER): Player =
        Host.buildPlayer(StreamInfo("${server.baseUrl}/media/$clip", StreamMode.Vod, type)).also { player ->
            player.events.playbackStateEventsObservable.subscribe { events += it }
        }

    /**
     * Returns the latest event of the type, not the first. An earlier event of that type satisfies
     * the wait at once.
     */
    private inline fun <reified T : PlaybackStateEvent> awaitEvent(): T {
        Host.runUntil(stepMillis = 20) { events.any { it is T } }
        return events.filterIsInstance<T>().last()
    }

    /**
     * The scope is looked up on each call, so the helpers follow the current session rather than
     * one captured earlier.
     */
    private fun session() = GlobalContext.get().getScope(PLAYER_SESSION)

    private fun wrapper() = session().get<ExoPlayerWrapper>()

    @Test
    fun loadsPlaysPausesAndSeeksTheClip() {
        val player = build("travel-clip.wav")
        // The pause goes out as soon as playback starts.
        player.events.playbackStateEventsObservable.filter { it is PlaybackStateEvent.PlaybackStartedEvent }
            .firstElement().subscribe { player.pause() }
        // The load comes after the pause subscription, so the PlaybackStartedEvent cannot be
        // missed.
        player.load(ContentMetadata("travel-clip"))
        awaitEvent<PlaybackStateEvent.PlaybackStartedEvent>()
        // The first three events must arrive in this order: load started, player ready, playable
        // loaded.
        assertEquals(
            listOf(PlaybackStateEvent.LoadStartedEvent::class, PlaybackStateEvent.PlayerReadyEvent::class, PlaybackStateEvent.PlayableLoadedEvent::class),
            events.take(3).map { it::class },
        )
        // MediaPreparedEvent carries the ContentMetadata that was passed to load.
        assertEquals("travel-clip", awaitEvent<PlaybackStateEvent.MediaPreparedEvent>().contentMetadata.id)

        awaitEvent<PlaybackStateEvent.PlaybackPausedEvent>()
        // Seeks to 2 s in content time; runUntil then lets the player's thread and the clock run
        // until the position reaches it.
        player.seek(PlaybackPosition.ContentPlaybackPosition(2_000))
        assertEquals(2_000, awaitEvent<PlaybackStateEvent.SeekRequestedEvent>().seekPosition)
        Host.runUntil(stepMillis = 20) { wrapper().getPlayerPositionInContentTimeMs() >= 2_000 }
        // The clip is expected to last 3 s, or 3,000 ms.
        assertEquals(3_000L, wrapper().getContentDurationMs())
    }

    @Test
    fun aRefusedStreamIsRetriedThenReportedAsANetworkError() {
        val player = build("missing.wav")
        player.load(ContentMetadata("missing"))
        Host.runUntil(stepMillis = 20) { events.filterIsInstance<PlaybackStateEvent.PlayerErrorEvent>().any { it.shouldBeReported } }
        val errors = events.filterIsInstance<PlaybackStateEvent.PlayerErrorEvent>()
        // Every error, whether retried or reported, carries the default network error code.
        assertTrue(errors.all { it.errorCode == PlaybackErrorCodes.Category.NetworkError.DEFAULT.code })
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS", errors.last().errorType)
        // The failed request of the clip is found for the error, and classifies it.
        val classification = errors.last().errorClassification!!
        assertEquals(404, classification.httpStatus)
        assertTrue(classification.categories.containsAll(listOf("TRACK", "HTTP_RESPONSE")))
        // Three handled retries come first, then the last error is reported unhandled, and
        // playback never starts.
        assertEquals(3, errors.count { it.isHandled })
        assertFalse(errors.last().isHandled)
        assertTrue(events.none { it is PlaybackStateEvent.PlaybackStartedEvent })
    }

    @Test
    fun oneSessionAtATime() {
        // A build that is refused leaves no session behind.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Calling PlayerBuilder directly, without the resolver and config that Host.buildPlayer
        // sets, throws IllegalStateException, yet the build after it still succeeds.
        assertThrows(IllegalStateException::class.java) { PlayerBuilder(activity).build(FrameLayout(activity)) }
        val player = build("travel-clip.wav")
        // A second build while a player lives is refused, and the exception carries that existing
        // player.
        val again = assertThrows(ExistingPlayerException::class.java) { build("travel-clip.wav") }
        assertSame(player, again.player)
        player.destroy()
        // A destroyed player rejects calls with a PlayerException.
        assertThrows(PlayerException::class.java) { player.play() }
        // Once the player is destroyed, a new build is allowed again.
        build("travel-clip.wav")
    }

    @Test
    fun theLiveWindowIsReadInMilliseconds() {
        build("travel-clip.wav")
        // The window starts at 1,000,000 ms. Its period lasts 600,000,000 µs and the window
        // 120,000,000 µs, that is 120 s, and it is both seekable and dynamic.
        val window = SinglePeriodTimeline(
            0, 1_000_000, 0, 600_000_000, 120_000_000, 0, 0, true, true, null,
            MediaItem.fromUri("live.mpd"), MediaItem.LiveConfiguration.UNSET,
        )
        // A mock ExoPlayer that only serves the timeline and a duration of 90,000 ms.
        val exoPlayer = mock(ExoPlayer::class.java)
        `when`(exoPlayer.currentTimeline).thenReturn(window)
        `when`(exoPlayer.duration).thenReturn(90_000)
        // setPlayer hands the tracker the mock in place of the session's real player.
        val tracker = session().get<DvrTracker>().apply { setPlayer(exoPlayer) }

        // 120,000,000 µs reads as 120,000 ms, while the window start is returned as it was given,
        // already in ms.
        assertEquals(120_000L, tracker.getWindowDurationMs())
        assertEquals(1_000_000L, tracker.getWindowStartMs())
        // In the default stream mode there is no live edge, and the remaining DVR time is the
        // player's duration, 90,000. After the switch to StartOverLive, both values equal the
        // window duration, 120,000.
        assertNull(tracker.getLiveEdgeMs())
        assertEquals(90_000, tracker.getDvrWindowRemainingMs())
        tracker.setStreamMode(StreamMode.StartOverLive)
        assertEquals(120_000L, tracker.getLiveEdgeMs())
        assertEquals(120_000, tracker.getDvrWindowRemainingMs())
    }

    @Test
    fun aDrmErrorAfterTheEntitlementExpiredInterruptsTheLoadAndAnUnknownCodecIsAWarning() {
        build("travel-clip.wav")
        val handler = session().get<ExoPlayerEventHandler>()
        val drm = StreamInfo.DrmInfo(licenseServerUrl = "${server.baseUrl}/drm/license", isMultiSession = false,
            schema = DrmSchema.WIDEVINE, expirationReason = ExpirationReason.ENTITLEMENT)
        // The DASH channel's DRM info says the entitlement expired. The licence failure that
        // follows is expected to become a LoadInterruptedEvent with ENTITLEMENTS_EXPIRED, not a
        // PlayerErrorEvent.
        handler.loadStream(StreamInfo("${server.baseUrl}/live.mpd", StreamMode.Channel, MediaRepresentationType.DASH, drm))
        handler.onPlayerError(PlaybackException("licence", null, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED))
        assertEquals(PlayerErrorCode.ENTITLEMENTS_EXPIRED, awaitEvent<PlaybackStateEvent.LoadInterruptedEvent>().errorCode)
        assertTrue(events.none { it is PlaybackStateEvent.PlayerErrorEvent })

        // A format whose codec string and mime type the test expects to be reported as unknown.
        val format = Format.Builder().setCodecs("xyz1.42").setSampleMimeType("video/unknown").build()
        handler.onVideoInputFormatChanged(mock(AnalyticsListener.EventTime::class.java), format, null)
        val warning = awaitEvent<PlaybackStateEvent.PlayerErrorEvent>()
        // The unknown format yields a PlayerErrorEvent flagged as a recoverable warning, carrying
        // an UnknownCodecWarning.
        assertTrue(warning.isWarning && warning.isRecoverable && warning.exception is UnknownCodecWarning)
    }

    @Test
    fun aDashStreamsImageAdaptationSetIsPublishedAsAnImageTrackOfItsLargestSize() {
        val player = build("travel-thumbnails.mpd", MediaRepresentationType.DASH)
        val imageTracks = mutableListOf<ImageTracksEvent>()
        // Image tracks arrive on allEventsObservable, not on the playback state stream that
        // build() collects.
        player.events.allEventsObservable.ofType(ImageTracksEvent::class.java).subscribe { imageTracks += it }
        player.load(ContentMetadata("travel-thumbnails"))
        Host.runUntil(stepMillis = 20) { imageTracks.isNotEmpty() }
        // Exactly one event with one track is expected: id p0_2, 320 by 180, with 0 and 10,000 as
        // its last two values.
        assertEquals(listOf(ImageTrack("p0_2", 320, 180, 0, 10_000)), imageTracks.single().imageTracks)
    }
}
