package com.veltavo.player.utils.session

import java.util.UUID

/** The id of the playback session; each new load starts a new one. */
class PlaybackSessionIdProvider {
    var sessionId: String = UUID.randomUUID().toString()
        private set

    fun newSession() {
        sessionId = UUID.randomUUID().toString()
    }
}
