/*
 * Joins the module's error events with the coordinator's stream position and ad data streams to
 * produce ad error reports for telemetry.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.StreamPositionEvent
import io.reactivex.Observable

// Emits one report for the first module error, combined with the latest stream position and ad.
fun io.reactivex.subjects.PublishSubject<PlayerEvent>.combineAdErrors(coordinatorApi: CoordinatorApi): Observable<AdErrorData> {
    val streamInitStream = coordinatorApi.events().ofType(StreamPositionEvent::class.java)
    val loadedStream = coordinatorApi.events().ofType(AdEvent.AdData::class.java)
    val errorStream = this.ofType(PlayerEvent.Error::class.java)

    // combineLatest waits until each source has emitted once, so an error raised before any
    // position or ad data is reported only when both arrive; take(1) then completes the stream.
    return Observable.combineLatest(
        errorStream,
        streamInitStream,
        loadedStream,
        { errorEvent, streamEvent, adData -> mapAdError(AdErrorMapper, errorEvent, streamEvent, adData) }
    )
        .take(1)
}

/**
 * Casts the untyped combiner values back to their concrete types, throwing ClassCastException if
 * one does not match.
 */
fun mapAdError(
    mapper: Function3<PlayerEvent.Error, StreamPositionEvent, AdEvent.AdData, AdErrorData>,
    errorEvent: Any,
    streamEvent: Any,
    adData: Any
): AdErrorData =
    mapper(
        errorEvent as PlayerEvent.Error,
        streamEvent as StreamPositionEvent,
        adData as AdEvent.AdData
    )
