/*
 * Declares the controls the player uses on the cast receiver's player while casting. Unlike the
 * local player, its seek and skip calls have no default initiator.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData

/** The cast receiver's player, which the player drives instead of its own while it casts. */
interface RemotePlayer {
    fun isCasting(): Boolean
    fun load(contentMetadata: ContentMetadata, autoPlay: Boolean)
    fun reload()
    fun play()
    fun pause()
    fun seek(position: PlaybackPosition, seekInitiator: SeekInitiator)
    fun skip(skipDurationMs: Long, seekInitiator: SeekInitiator)
    fun skipStart(skipDurationMs: Long, seekInitiator: SeekInitiator)
    /**
     * Takes no cancelled flag, unlike the local player's skipStop.
     */
    fun skipStop()
    fun stop()
    fun updatePlayerUserPreferencesData(data: PlayerUserPreferencesData)
}
