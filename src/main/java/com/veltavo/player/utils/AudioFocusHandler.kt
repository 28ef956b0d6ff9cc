/*
 * Asks the system for full, lasting audio focus for media playback and gives it back. One request
 * object, built once, serves both calls, so the system can match the abandon to the request.
 */
package com.veltavo.player.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/** Holds the audio focus for playback that handles it itself, as a live channel does. */
class AudioFocusHandler(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
        )
        .build()

    /**
     * True only when the system grants focus at once; any other result gives false.
     */
    fun requestFocus() = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    fun abandonFocus() = audioManager.abandonAudioFocusRequest(focusRequest)
}
