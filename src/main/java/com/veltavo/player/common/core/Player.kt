package com.veltavo.player.common.core

import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.tracks.TrackControls

/** The player, as the app drives it: a content's load, its playback controls, and the player's end. */
interface Player {
    val events: EventConsumer
    val overlayEvents: OverlayEvents
    val trackControls: TrackControls

    fun load(contentMetadata: ContentMetadata, autoPlay: Boolean = true)
    fun play()
    fun pause()
    fun seek(position: PlaybackPosition, seekInitiator: SeekInitiator = SeekInitiator.USER)
    fun skip(skipDurationMs: Long, seekInitiator: SeekInitiator = SeekInitiator.USER)
    fun skipStart(skipDurationMs: Long, seekInitiator: SeekInitiator = SeekInitiator.USER)
    fun skipStop(cancelled: Boolean = false)
    fun reload()
    fun setPictureInPictureModeEnabled(isPipOn: Boolean)
    fun stop()
    fun destroy()
}

/** What a load interrupt callback decides: the load goes on, or it stops here. */
enum class LoadInterruptResult { CONTINUE_LOADING, CANCEL_LOADING }
