package com.veltavo.player.castsender

import com.veltavo.player.cast.SessionStateEvent

/** The cast framework's states: 1 no devices available, 2 not connected, 3 connecting, 4 connected. */
internal fun Int.toSessionStateEvent(): SessionStateEvent = when (this) {
    2 -> SessionStateEvent.NotConnected()
    3 -> SessionStateEvent.Connecting()
    4 -> SessionStateEvent.Connected()
    else -> SessionStateEvent.NoDevicesAvailable()
}
