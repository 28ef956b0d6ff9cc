package com.veltavo.tve

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * An audio track that plays what it was given at its sample rate while it plays, by the device's
 * clock, as a device's does. Robolectric's counts all it was given as played at once, even while
 * paused, so that a player reached the clip's end in a few of its rounds, paused or not, as the
 * host's threads happened to run.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var sampledAtMs = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && sampledAtMs >= 0) playedFrames += (now - sampledAtMs) * track.sampleRate / 1000
        sampledAtMs = now
        playedFrames = minOf(playedFrames, super.getPlaybackHeadPosition().toLong())
        return playedFrames.toInt()
    }
}
