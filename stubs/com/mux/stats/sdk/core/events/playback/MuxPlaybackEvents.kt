/* Stand-in for the Mux data SDK (vendor code, not served): only the playback events MuxPlaybackTracker sends, under the names it calls. */
package com.mux.stats.sdk.core.events.playback

import com.mux.stats.sdk.core.model.b as BandwidthData

/** A playback event, with the network measurement it may carry. */
open class v(@Suppress("UNUSED_PARAMETER") playerData: Any?) : com.mux.stats.sdk.core.events.a() {
    var bandwidth: BandwidthData? = null
        private set

    fun p(data: BandwidthData) {
        bandwidth = data
    }
}

class a(playerData: Any?) : v(playerData)
class b(playerData: Any?) : v(playerData)
class c(playerData: Any?) : v(playerData)
class h(playerData: Any?) : v(playerData)
class i(playerData: Any?) : v(playerData)
class j(playerData: Any?) : v(playerData)
class n(playerData: Any?) : v(playerData)
class t(playerData: Any?) : v(playerData)
class u(playerData: Any?) : v(playerData)
class w(playerData: Any?) : v(playerData)
class x(playerData: Any?) : v(playerData)
class y(playerData: Any?) : v(playerData)
class z(playerData: Any?) : v(playerData)
class a0(playerData: Any?) : v(playerData)
class b0(playerData: Any?) : v(playerData)
class c0(playerData: Any?) : v(playerData)
class d0(playerData: Any?) : v(playerData)
class f0(playerData: Any?) : v(playerData)
class g0(playerData: Any?) : v(playerData)
class h0(playerData: Any?) : v(playerData)
class i0(playerData: Any?) : v(playerData)
class j0(playerData: Any?) : v(playerData)
