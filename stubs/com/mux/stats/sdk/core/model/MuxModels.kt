/* Stand-in for the Mux data SDK (vendor code, not served): only the members MuxPlaybackTracker and the app's Mux helpers call, under the names they call. */
package com.mux.stats.sdk.core.model

/** Named values of one kind of data, as the setters below give them. */
open class MuxValues {
    val values = mutableMapOf<String, Any?>()

    protected fun put(name: String, value: Any?) {
        values[name] = value
    }
}

/** A network request's measurement. */
class b : MuxValues() {
    fun U(value: Long) = put("requestStart", value)
    fun Q(value: Long) = put("requestMediaStartTime", value)
    fun W(value: String?) = put("requestUrl", value)
    fun N(value: String?) = put("requestHostName", value)
    fun T(value: Map<String, String>?) = put("requestResponseHeaders", value)
    fun R(value: List<String>?) = put("requestRenditionLists", value)
    fun V(value: String) = put("requestType", value)
    fun Y(value: Int) = put("requestVideoWidth", value)
    fun X(value: Int) = put("requestVideoHeight", value)
    fun P(value: Long) = put("requestMediaDuration", value)
    fun S(value: Long) = put("requestResponseEnd", value)
    fun J(value: Long) = put("requestBytesLoaded", value)
    fun O(value: Int?) = put("requestLabeledBitrate", value)
    fun L(value: String?) = put("requestError", value)
    fun M(value: String?) = put("requestErrorText", value)
    fun K(value: String) = put("requestCancel", value)
}

/** The ten custom dimensions. */
class d : MuxValues() {
    fun y(value: String) = put("customData1", value)
    fun A(value: String) = put("customData2", value)
    fun B(value: String) = put("customData3", value)
    fun C(value: String) = put("customData4", value)
    fun D(value: String) = put("customData5", value)
    fun E(value: String) = put("customData6", value)
    fun F(value: String) = put("customData7", value)
    fun G(value: String) = put("customData8", value)
    fun H(value: String) = put("customData9", value)
    fun z(value: String) = put("customData10", value)
}

/** The player's data. */
class f : MuxValues() {
    fun B(value: String) = put("experimentName", value)
    fun C(value: String) = put("cmcd", value)
    fun z(value: Boolean) = put("autoplay", value)
}

/** The video's data. */
class g : MuxValues() {
    fun A(value: String) = put("videoId", value)
    fun C(value: Long) = put("videoDuration", value)
    fun D(value: String) = put("videoStreamType", value)
    fun F(value: String?) = put("videoSourceUrl", value)
}

/** The view's data. */
class h : MuxValues() {
    fun a(value: String) = put("viewSessionId", value)
    fun b(value: String) = put("viewDrmType", value)
}

/** All that the host tells of its player, video, view and custom dimensions. */
class e(private var player: f, private var video: g, private var view: h) {
    var custom = d()
        private set

    fun p(): f = player
    fun q(): g = video
    fun u(value: g) { video = value }
    fun v(value: h) { view = value }
    fun t(value: d) { custom = value }

    /** Every value as it stands now, by name. */
    fun snapshot(): Map<String, Any?> = player.values + video.values + view.values + custom.values
}
