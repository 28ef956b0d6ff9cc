/*
 * Puts the playing item into a system media session that the attach call sets up and the detach
 * call releases. Play and pause from the system go straight to ExoPlayer. A seek goes to the seek
 * mediator as a user seek when the mediator can seek, and to ExoPlayer otherwise. The session
 * shows the item's id and stream URL, and it offers only play, pause and seek-to.
 */
package com.veltavo.player.mediasession

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.exoplayer.SeekMediator

/**
 * The system's media session for the playing item, so that remote controls and the system's media
 * keys reach the player. A seek goes through the seek mediator where it takes seeks.
 */
class MediaSessionWrapper(private val context: Context) {
    private var mediaSession: MediaSession? = null

    fun attach(exoPlayer: ExoPlayer, mediaItem: MediaItem, streamInfo: StreamInfo, seekMediator: SeekMediator) {
        // Releases any earlier session first, so a second attach never leaves two sessions active.
        detach()
        mediaSession = MediaSession(context, TAG).apply {
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() = exoPlayer.play()
                override fun onPause() = exoPlayer.pause()
                // The system's position is not converted between stream and content time: the same
                // value goes in as a content position and as a raw position, next to the current
                // position given twice.
                override fun onSeekTo(pos: Long) =
                    if (seekMediator.canSeek()) {
                        seekMediator.seek(
                            SeekRequest(exoPlayer.currentPosition, PlaybackPosition.ContentPlaybackPosition(pos), exoPlayer.currentPosition, pos, SeekInitiator.USER)
                        )
                    } else {
                        // Without the mediator the seek reaches ExoPlayer directly, so no seek
                        // request is made for it.
                        exoPlayer.seekTo(pos)
                    }
            })
            setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, mediaItem.metadata.id)
                    .putString(MediaMetadata.METADATA_KEY_MEDIA_URI, streamInfo.url)
                    .build()
            )
            // Controllers offer only the actions listed here, so any other action has to be added
            // to this mask.
            setPlaybackState(
                PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_SEEK_TO)
                    .build()
            )
            // The session has to be active to receive media keys.
            isActive = true
        }
    }

    /**
     * Does nothing when no session is attached.
     */
    fun detach() {
        mediaSession?.release()
        mediaSession = null
    }

    private companion object {
        const val TAG = "PlayerMediaSession"
    }
}
