/*
 * Stand-in for the Mux data SDK (vendor code, not served): only the members MuxPlaybackTracker
 * calls, under the names it calls. The monitor sends no beacon; it keeps what it would send.
 */
package com.mux.stats.sdk.muxstats

import com.mux.stats.sdk.core.events.a as Event
import com.mux.stats.sdk.core.events.e as Listener
import com.mux.stats.sdk.core.k
import com.mux.stats.sdk.core.model.e

/** What the monitor asks of the player: its sizes, position, pause state, source, duration, rate. */
interface f {
    fun A(): Int
    fun d(): Int?
    fun h(): Int?
    fun f(): Int
    fun getCurrentPosition(): Long
    fun c(): Long?
    fun e(): Long?
    fun s(): Long?
    fun w(): Long?
    fun x(): Long?
    fun z(): Long?
    fun o(): Boolean
    fun q(): String?
    fun r(): Long?
    fun n(): Int?
    fun B(): Float?
}

/** The host's device: its network connection type, null when offline. */
interface c {
    fun a(): String?
}

/** The monitor of one player view: each event it hears is kept with the player's state and the data. */
class i(private val player: f, val playerName: String, private var data: e, @Suppress("UNUSED_PARAMETER") options: k) : Listener {
    /** An event as the monitor would beacon it. */
    data class Beacon(val event: Event, val playheadMs: Long, val isPaused: Boolean, val data: Map<String, Any?>, val connectionType: String?)

    var screenSize = 0 to 0
        private set
    var isReleased = false
        private set

    override fun a(event: Event) {
        if (!isReleased) synchronized(beacons) { beacons += Beacon(event, player.getCurrentPosition(), player.o(), data.snapshot(), device?.a()) }
    }

    fun s(width: Int, height: Int) {
        screenSize = width to height
    }

    fun p(data: e) {
        this.data = data
    }

    @Suppress("UNUSED_PARAMETER")
    fun h(debug: Boolean, logEvents: Boolean) = Unit

    fun o() {
        isReleased = true
    }

    companion object {
        /** Every beacon of every monitor, in order. */
        val beacons = mutableListOf<Beacon>()
        var device: c? = null
            private set
        var network: Any? = null
            private set

        fun q(device: c) {
            this.device = device
        }

        fun r(network: Any) {
            this.network = network
        }
    }
}
