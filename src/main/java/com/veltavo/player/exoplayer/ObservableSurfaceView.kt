/*
 * A SurfaceView that publishes its new width and height as a size-changed event each time its size
 * changes, before the superclass handles the change.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.view.SurfaceView
import com.veltavo.player.common.events.PlayerVideoViewSizeChangedEvent
import com.veltavo.player.events.EventPublisher

class ObservableSurfaceView
@JvmOverloads
constructor(
    context: Context,
    private val eventPublisher: EventPublisher
) : SurfaceView(context) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        eventPublisher.publish(PlayerVideoViewSizeChangedEvent(w, h))
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
