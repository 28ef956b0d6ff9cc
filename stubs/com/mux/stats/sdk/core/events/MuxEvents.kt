/* Stand-in for the Mux data SDK (vendor code, not served): only the members MuxPlaybackTracker calls, under the names it calls. */
package com.mux.stats.sdk.core.events

/** An event for the monitor. */
open class a

/** A player error that the host reports: its code, message and context. */
class i(val code: Int, val message: String, val context: String?) : a()

/** Who hears the dispatcher's events. */
interface e {
    fun a(event: com.mux.stats.sdk.core.events.a)
}

/** Hands each event to its listeners, until it is flushed. */
class d {
    private val listeners = mutableListOf<e>()
    private var flushed = false

    fun a(event: com.mux.stats.sdk.core.events.a) {
        if (!flushed) listeners.toList().forEach { it.a(event) }
    }

    fun b(listener: e) {
        listeners += listener
    }

    /** Removes every listener. */
    fun c() = listeners.clear()

    /** Drops every event from now on. */
    fun d() {
        flushed = true
    }
}
