package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd

/** An event of an ad break as it plays. */
sealed class AdBreakEvent(override val adBreak: AdBreak, context: StreamContext) : StreamEvent by context, AdBreakScopedEvent {
    class Started(adBreak: AdBreak, context: StreamContext) : AdBreakEvent(adBreak, context)
    class Ended(adBreak: AdBreak, context: StreamContext) : AdBreakEvent(adBreak, context)
}

/** An event that belongs to an ad break. */
interface AdBreakScopedEvent {
    val adBreak: AdBreak
}

/** An event of a linear ad as it plays: its impression, start, quartiles and completion. */
sealed class AdEvent(val ad: LinearAd, val adIndex: Int, override val adBreak: AdBreak, context: StreamContext) :
    StreamEvent by context, AdBreakScopedEvent {
    class Impression(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
    class Started(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
    class Quartile(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
    class Completed(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
    class Error(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
    class Other(ad: LinearAd, adIndex: Int, adBreak: AdBreak, context: StreamContext) : AdEvent(ad, adIndex, adBreak, context)
}
