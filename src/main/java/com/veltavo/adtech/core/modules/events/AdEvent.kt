package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd

/** An event of an ad break as it plays. */
sealed class AdBreakEvent : StreamEvent, AdBreakScopedEvent {
    data class Started(override val adBreak: AdBreak, private val context: StreamContext) : AdBreakEvent(), StreamEvent by context
    data class Ended(override val adBreak: AdBreak, private val context: StreamContext) : AdBreakEvent(), StreamEvent by context
}

/** An event that belongs to an ad break. */
interface AdBreakScopedEvent {
    val adBreak: AdBreak
}

/** An event of a linear ad as it plays: its impression, start, quartiles and completion. */
sealed class AdEvent : StreamEvent, AdBreakScopedEvent {
    abstract val ad: LinearAd
    abstract val adIndex: Int

    data class Impression(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
    data class Started(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
    data class Quartile(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
    data class Completed(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
    data class Error(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
    data class Other(override val ad: LinearAd, override val adIndex: Int, override val adBreak: AdBreak, private val context: StreamContext) :
        AdEvent(), StreamEvent by context
}
