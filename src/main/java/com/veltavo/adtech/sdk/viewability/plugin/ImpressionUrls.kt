package com.veltavo.adtech.sdk.viewability.plugin

/** One viewable impression of an ad: its URLs, and the stream time in ms at which it counts as viewed. */
internal data class Impression(
    val triggerTime: Double,
    val viewable: List<String>,
    val notViewable: List<String>,
    val viewUndetermined: List<String>,
)

/**
 * The current ad's impressions. Each one is reported once, with one outcome: viewable once the
 * playhead reaches its trigger time, else not viewable or undetermined, whichever is asked first.
 */
internal class ImpressionUrls(impressions: List<Impression>) {
    private val pending = impressions.toMutableList()

    @Synchronized
    fun viewable(playheadMillis: Long): List<String> = take({ it.triggerTime <= playheadMillis }, Impression::viewable)

    @Synchronized
    fun notViewable(): List<String> = take({ true }, Impression::notViewable)

    @Synchronized
    fun viewUndetermined(): List<String> = take({ true }, Impression::viewUndetermined)

    private fun take(reached: (Impression) -> Boolean, urls: (Impression) -> List<String>): List<String> =
        pending.filter(reached).also { pending.removeAll(it) }.flatMap(urls)
}
