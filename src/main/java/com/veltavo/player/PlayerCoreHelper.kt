package com.veltavo.player

/** What the player core keeps across players: how many playback errors it has seen. */
object PlayerCoreHelper {
    var playerErrorCount = 0
        private set

    fun notifyPlayerError() {
        playerErrorCount++
    }
}
