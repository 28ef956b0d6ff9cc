/*
 * Events the Kantar module emits through its state subject: a Start carrying session setup
 * details, ad and chapter boundaries with attribute maps, pause, finish, and errors wrapping a
 * Throwable.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.ModuleEvent
import com.veltavo.adtech.kantar.KantarMarket

sealed class PlayerEvent : ModuleEvent {
    data class Start(
        val listener: KantarStreamListener,
        val site: String,
        val appName: String,
        val market: KantarMarket,
        val playerName: String,
        val playerVersion: String
    ) : PlayerEvent()

    data class AdStarted(val attrs: Map<String, Any?>) : PlayerEvent()
    object AdEnded : PlayerEvent()
    data class ChapterStarted(val attrs: Map<String, Any?>) : PlayerEvent()
    object ChapterEnded : PlayerEvent()
    object StreamPaused : PlayerEvent()
    object StreamFinished : PlayerEvent()
    /**
     * These are the events that combineAdErrors selects for telemetry.
     */
    data class Error(val throwable: Throwable) : PlayerEvent()
}
