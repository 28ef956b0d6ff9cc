package com.veltavo.adtech.googlepal.measurement.services

import com.google.ads.interactivemedia.pal.NonceManager
import kotlinx.coroutines.flow.StateFlow

/** Tells PAL, through the last nonce's manager, when its playback starts and ends, while the user may be tracked. */
class MeasurementApi(
    private val shouldTrackUserState: StateFlow<Boolean>,
    private val currentNonce: () -> NonceManager?,
) {
    fun sendPlaybackStart() = whenTracked { it.sendPlaybackStart() }

    fun sendPlaybackEnd() = whenTracked { it.sendPlaybackEnd() }

    private fun whenTracked(send: (NonceManager) -> Unit) {
        if (shouldTrackUserState.value) currentNonce()?.let(send)
    }
}
