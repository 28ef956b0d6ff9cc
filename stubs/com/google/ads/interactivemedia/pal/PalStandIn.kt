/*
 * Stand-in for Google's Programmatic Access Library (PAL), which no registry here serves: the
 * members that the app's Google PAL component calls. A loader makes a nonce manager for a request;
 * the nonce encodes the request and a random part, and the manager counts the playback signals it
 * is sent. The real library loads asynchronously (a Task); this one answers at once.
 */
package com.google.ads.interactivemedia.pal

import android.content.Context
import java.util.Base64
import java.util.UUID

/** Whether the library may keep data on the device. */
data class ConsentSettings(val allowStorage: Boolean)

/** What a nonce is made for. */
data class NonceRequest(
    val descriptionUrl: String,
    val iconsSupported: Boolean,
    val playerType: String,
    val willAdAutoPlay: Boolean,
)

class NonceLoader(context: Context, private val consentSettings: ConsentSettings) {
    fun loadNonceManager(request: NonceRequest): NonceManager {
        val description = "${request.descriptionUrl};${request.playerType};icons=${request.iconsSupported};" +
            "autoplay=${request.willAdAutoPlay};storage=${consentSettings.allowStorage};${UUID.randomUUID()}"
        return NonceManager(Base64.getUrlEncoder().withoutPadding().encodeToString(description.toByteArray()))
    }

    fun release() = Unit
}

class NonceManager(val nonce: String) {
    var playbackStarts = 0
        private set
    var playbackEnds = 0
        private set

    fun sendPlaybackStart() {
        playbackStarts++
    }

    fun sendPlaybackEnd() {
        playbackEnds++
    }
}
