/*
 * Turns the player's active-range changes into a stream of ad-break start and end events. A
 * linear-ad range fetches its ad data and its parent break's data, zips them, and picks a
 * supported companion creative. Any other range yields an end event. concatMapSingle preserves
 * order by finishing each lookup before starting the next.
 */
package com.veltavo.adtech.sdk.brightline.observables

import com.veltavo.adtech.sdk.brightline.observables.models.AdBreakEvent
import com.veltavo.adtech.sdk.playerservices.getAdBreakData
import com.veltavo.adtech.sdk.playerservices.getLinearAdData
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource

fun observeAdBreaks(playerEvents: EventConsumer): Observable<AdBreakEvent> {
    // An error from either data lookup ends the whole returned Observable.
    return playerEvents.activeRangeChangeObservable.concatMapSingle(AdBreakEventMapper::invoke)
}

private object AdBreakEventMapper : (RangeChangeEvent) -> SingleSource<out AdBreakEvent> {

    override fun invoke(event: RangeChangeEvent): SingleSource<out AdBreakEvent> {
        val range = event.range
        // Even linear ads can still yield AdBreakEnd when no usable companion is found.
        return if (range is LinearAd) {
            val adSingle = range.getLinearAdData()
            val breakSingle = range.parent.getAdBreakData()
            // zip emits once both lookups succeed and fails if either fails.
            Single.zip(adSingle, breakSingle, AdDataPairFunction).map(CompanionAdMapper(range))
        } else {
            Single.just(AdBreakEvent.AdBreakEnd)
        }
    }

    private object AdDataPairFunction : (LinearAdData, AdBreakData) -> Pair<LinearAdData, AdBreakData> {

        override fun invoke(adData: LinearAdData, breakData: AdBreakData): Pair<LinearAdData, AdBreakData> {
            return Pair(adData, breakData)
        }
    }

    // Uses the first companion with a supported API framework and its first creative.
    private class CompanionAdMapper(private val range: Range) : (Pair<LinearAdData, AdBreakData>) -> AdBreakEvent {
        override fun invoke(data: Pair<LinearAdData, AdBreakData>): AdBreakEvent {
            val adData = data.first
            // A null companions list, no framework match, or empty creatives falls through to
            // AdBreakEnd; framework matching is exact string equality.
            return adData.companions?.firstOrNull { comp ->
                BrightLineApiFramework.values().any {
                    it.value == comp.apiFramework
                }
            }?.run {
                // The LinearAd casts below hold because this mapper is only built for ranges that
                // passed that check.
                this.creatives.firstOrNull()?.let { first ->
                    AdBreakEvent.AdBreakStart(
                        this.apiFramework,
                        first.url,
                        range.toString(),
                        (range as LinearAd).parent,
                        range.endTime,
                        range.startTime,
                        (range as LinearAd).index,
                        adData,
                        data.second
                    )
                }
            } ?: AdBreakEvent.AdBreakEnd
        }
    }
}
