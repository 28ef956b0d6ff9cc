package com.veltavo.player.cast.data

/** Gives the playhead in content time: the receiver's while casting, unless the local player's is asked for. */
interface PlayerPositionProvider {
    fun getPlayerPositionInContentTimeMs(ignorePositionFromCast: Boolean = false): Long
}
