package com.veltavo.player.volume

import com.veltavo.player.exoplayer.ExoPlayerWrapper

/** Mutes the player, or gives it back the volume it had. */
class VolumeControls(private val exoPlayerWrapper: ExoPlayerWrapper) {
    fun setMuted(muted: Boolean) = if (muted) exoPlayerWrapper.mute() else exoPlayerWrapper.unmute()
}
