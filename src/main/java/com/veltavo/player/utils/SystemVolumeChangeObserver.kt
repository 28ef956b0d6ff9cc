/*
 * Publishes the media stream's volume as a fraction of its maximum: once on start, then after each
 * system settings change, until stop. Because the subject is a behavior subject, a new subscriber
 * gets the latest fraction at once.
 */
package com.veltavo.player.utils

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.reactivex.subjects.BehaviorSubject

/** Follows the device's media volume, as a fraction of its maximum, while it is started. */
class SystemVolumeChangeObserver(private val context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds the last fraction, e.g. volume 5 of a maximum of 15 gives 0.333. It stays empty until
     * start runs.
     */
    val volume: BehaviorSubject<Float> = BehaviorSubject.create()

    /**
     * Change callbacks run on the main looper.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = publishVolume()
    }

    fun start() {
        publishVolume()
        // Watches every system setting and its descendants, so changes unrelated to volume also
        // republish, possibly the same value.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
    }

    fun stop() = context.contentResolver.unregisterContentObserver(observer)

    private fun publishVolume() {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // A maximum of zero publishes nothing, so the float division never yields NaN or infinity.
        if (max > 0) volume.onNext(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max)
    }
}
