/*
 * Builds a player with Host.buildPlayer and controls the StandInCastDevice and
 * RemotePlayerEventBus found in the PLAYER_SESSION Koin scope, so that the player casts once the
 * device connects. The first test records session states, remote events and local playback events,
 * checks that a connected session plays, pauses and seeks on the receiver instead of locally, and
 * that after disconnect the player plays on locally. The second test checks that the receiver's
 * audio tracks reach the player's audio track controls and that a selection is sent back over the
 * bus. The device must connect before load so the load goes to the receiver.
 */
package com.veltavo.player.castsender

import castdevice.StandInCastDevice
import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.cast.CastSelectedAudioTrackChangeEvent
import com.veltavo.player.cast.SessionStateEvent
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.tracks.Track
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** A player built by PlayerBuilder casts to the stand-in receiver once one connects. */
@RunWith(RobolectricTestRunner::class)
class RemotePlayerEventBusTest {
    private val server = ApiStubServer().start()
    private val english = CastTrack("en", "English", CastTrack.Role.ORIGINAL, emptyMap())
    private val french = CastTrack("fr", "Français", CastTrack.Role.ORIGINAL, emptyMap())

    @After
    fun tearDown() = Host.stop(server)

    private fun build(): Player =
        Host.buildPlayer(StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER))

    /**
     * Taken from the PLAYER_SESSION scope, which holds the device for the player that build()
     * created.
     */
    private fun device() = GlobalContext.get().getScope(PLAYER_SESSION).get<StandInCastDevice>()

    private fun bus() = GlobalContext.get().getScope(PLAYER_SESSION).get<RemotePlayerEventBus>()

    @Test
    fun theRemotePlayerReportsTheSessionAndPlaybackThePlayerSendsItAndThePlayerPlaysOnWhenItEnds() {
        val player = build()
        val states = mutableListOf<SessionStateEvent>()
        // Subscribed before connect, so the state before any device connects is recorded as well.
        bus().sessionStateObservable.subscribe { states += it }
        val remote = mutableListOf<CastRemotePlayerEvent>()
        player.events.castRemotePlayerEventObservable.subscribe { remote += it }
        val local = mutableListOf<PlaybackStateEvent>()
        player.events.playbackStateEventsObservable.subscribe { local += it }

        // Connects before load, so the load goes to the receiver; the empty list means no second
        // kind of track.
        device().connect("Living Room TV", listOf(english, french), emptyList())
        player.load(ContentMetadata("travel-clip"))
        player.pause()
        player.seek(PlaybackPosition.ContentPlaybackPosition(1_500))
        // Waits until all seven remote events expected below have arrived.
        Host.runUntil { remote.size == 7 }
        // The bus reports NoDevicesAvailable first, then Connected.
        assertEquals(listOf(SessionStateEvent.NoDevicesAvailable::class, SessionStateEvent.Connected::class), states.map { it::class })
        assertEquals(
            listOf(
                CastRemotePlayerEvent.CastRemoteSessionStarted("Living Room TV"),
                CastRemotePlayerEvent.CastRemoteBufferingStart,
                CastRemotePlayerEvent.CastRemotePlaybackSessionStart("Living Room TV", null),
                CastRemotePlayerEvent.CastRemoteBufferingEnd,
                CastRemotePlayerEvent.CastRemotePlaying,
                CastRemotePlayerEvent.CastRemotePaused,
                CastRemotePlayerEvent.CastRemotePlaybackProgress(1_500, 1_500, 0),
            ),
            remote,
        )
        // While casting, the player starts no local load.
        assertTrue(local.none { it is PlaybackStateEvent.LoadStartedEvent })

        // After disconnect, the player resumes playback locally, which the test waits for through
        // a local PlaybackStartedEvent.
        device().disconnect()
        Host.runUntil(stepMillis = 20) { local.any { it is PlaybackStateEvent.PlaybackStartedEvent } }
        // The session ends at the last position reported, 1500.
        assertEquals(CastRemotePlayerEvent.CastRemoteSessionTerminated(1_500), remote.last())
    }

    @Test
    fun theReceiversTracksReachTheTrackManagersAndAPickGoesToTheReceiver() {
        val player = build()
        val selected = mutableListOf<CastSelectedAudioTrackChangeEvent>()
        bus().castSelectedAudioTrackObservable.subscribe { selected += it }
        device().connect("Living Room TV", listOf(english, french), emptyList())
        player.load(ContentMetadata("travel-clip"))
        val audio = player.trackControls.audio
        // The receiver's tracks reach the player's audio track list asynchronously, so the test
        // waits until both are there.
        Host.runUntil { audio.trackSubject.value?.size == 2 }
        assertEquals(listOf("en", "fr"), audio.trackSubject.value!!.map { it.language })

        // Selects the second track, French, by its id; the meaning of the true argument is not
        // checked here.
        audio.selectTrack(audio.trackSubject.value!![1].id, true)
        Host.runUntil { (audio.stateSubject.value?.track as? Track.AudioTrack)?.language == "fr" }
        // The bus also sends out the selection as a change of the selected audio track.
        assertEquals("fr", selected.last().track?.language)
    }
}
