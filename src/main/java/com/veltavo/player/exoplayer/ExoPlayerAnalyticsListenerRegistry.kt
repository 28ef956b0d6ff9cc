package com.veltavo.player.exoplayer

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener

/** The analytics listeners of one player session, added to each ExoPlayer it makes and removed on release. */
class ExoPlayerAnalyticsListenerRegistry {
    private val listeners = mutableListOf<AnalyticsListener>()

    fun register(listener: AnalyticsListener) {
        listeners += listener
    }

    fun addToPlayer(exoPlayer: ExoPlayer) = listeners.forEach(exoPlayer::addAnalyticsListener)

    fun removeFromPlayer(exoPlayer: ExoPlayer) = listeners.forEach(exoPlayer::removeAnalyticsListener)
}
