/*
 * A player listener that forwards each volume change reported by the player to volumeSubject; its
 * start and release methods only start and stop the system volume observer.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.Player
import com.veltavo.player.utils.SystemVolumeChangeObserver
import io.reactivex.subjects.PublishSubject

class VolumeAwarePlayerListener(
    private val systemVolumeChangeObserver: SystemVolumeChangeObserver
) : Player.Listener {

    val volumeSubject: PublishSubject<Float> = PublishSubject.create()

    fun startObservingVolume() = systemVolumeChangeObserver.start()

    fun release() = systemVolumeChangeObserver.stop()

    override fun onVolumeChanged(volume: Float) {
        volumeSubject.onNext(volume)
    }
}
