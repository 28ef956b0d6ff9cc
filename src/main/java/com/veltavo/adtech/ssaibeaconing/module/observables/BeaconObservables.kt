/*
 * Turns a stream of module events into beacon events and reports those beacons to telemetry. In
 * toBeaconStream, ad break start or end events become one beacon per URL in the break's start or
 * end list. Ad events likewise become one beacon per impression, start, completion, quartile,
 * error or custom URL. Each beacon carries an index and the completedBreaks flag. In
 * subscribeBeacons, beacons pushed into a subject are paired with the most recent stream event and
 * sent to the matching telemetry call.
 */
package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.common.Url
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconEvent
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.utils.toAdBreakTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.toAdTelemetry
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

internal fun Observable<ModuleEvent>.toBeaconStream(completedBreaks: Boolean): Observable<BeaconEvent> {
    // Ad break beacons are numbered across the whole stream
    var counter = 0
    // Sharing lets the ad break branch and the ad branch use one upstream subscription, so a cold
    // source is not subscribed to twice.
    val shared = this
        .share()

    // Break events other than Started and Ended map to an empty list and produce no beacons.
    val adBreaks = shared
        .ofType(AdBreakEvent::class.java)
        .flatMap { eventBreak ->
            when (eventBreak) {
                is AdBreakEvent.Started -> eventBreak.adBreak.events.starts
                    .map<String, LinearAdBreakBeacon> { LinearAdBreakBeacon.Start(source = Url(it)) }
                is AdBreakEvent.Ended -> eventBreak.adBreak.events.ends
                    .map<String, LinearAdBreakBeacon> { LinearAdBreakBeacon.End(source = Url(it)) }
                else -> emptyList()
            }.toObservable()
                .map<BeaconEvent> {
                    // The counter lives for the whole call, not per subscription, so it keeps
                    // growing across breaks. Example: a start with two URLs yields 0 and 1, and a
                    // later end with one URL yields 2.
                    BeaconSent.LinearAdBreakBeaconSent(
                        eventBreak,
                        it,
                        counter++,
                        completedBreaks,
                    )
                }
        }

    // Each ad event expands into one beacon for every URL of its kind, and an ad event with no
    // URLs yields nothing.
    val ads = shared
        .ofType(AdEvent::class.java)
        .flatMap { adEvent ->
            // Ad beacons are numbered per ad event
            var counter = 0
            // For Other, a null customEvents list becomes empty, so no custom beacons are emitted.
            when (adEvent) {
                is AdEvent.Impression -> adEvent.ad.events.impressions
                    .map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Impression(
                            source = Url(beacon),
                        )
                    }
                is AdEvent.Started -> adEvent.ad.events.start
                    .map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Start(source = Url(beacon))
                    }
                is AdEvent.Completed -> adEvent.ad.events.completions
                    .map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Complete(source = Url(beacon))
                    }
                is AdEvent.Quartile -> adEvent.ad.events.quartiles
                    .map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Quartile(source = Url(beacon))
                    }
                is AdEvent.Error -> adEvent.ad.events.errors
                    .map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Error(source = Url(beacon))
                    }
                is AdEvent.Other -> adEvent.ad.events.customEvents
                    ?.map<String, LinearAdBeacon> { beacon ->
                        LinearAdBeacon.Custom(source = Url(beacon))
                    }
                    .orEmpty()
            }.toObservable()
                .map<BeaconEvent> {
                    // The post-increment passes the current index and then advances it. Example:
                    // an impression with three URLs gives indexes 0, 1 and 2, and the next ad
                    // event starts again at 0.
                    BeaconSent.LinearAdBeaconSent(
                        adEvent,
                        it,
                        counter++,
                        completedBreaks,
                    )
                }
        }

    // Merging keeps emissions from both branches in the order they arrive.
    return Observable.merge(adBreaks, ads)
}

/**
 * Because withLatestFrom is used, beacons pushed before the stream event observable has emitted
 * once are dropped. Any beacon type other than the two sent kinds is only logged.
 */
internal fun PublishSubject<BeaconEvent>.subscribeBeacons(
    beaconTelemetry: BeaconingTelemetry,
    streamEventObservable: Observable<StreamEvent>,
): Disposable = this.withLatestFrom(streamEventObservable) { beacon: BeaconEvent, streamEvent: StreamEvent ->
    Pair(beacon, streamEvent)
}
    .subscribe { (beaconEvent, streamEvent) ->
        when (beaconEvent) {
            is BeaconSent.LinearAdBeaconSent -> beaconTelemetry.reportAdBeacon(
                beaconEvent.toAdTelemetry(streamEvent),
            )
            is BeaconSent.LinearAdBreakBeaconSent -> beaconTelemetry.reportAdBreakBeacon(
                beaconEvent.toAdBreakTelemetry(streamEvent),
            )
            else -> Timber.d("Unsupported types")
        }
    }
