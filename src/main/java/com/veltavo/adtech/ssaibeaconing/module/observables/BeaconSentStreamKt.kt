/*
 * Sends each BeaconSent event through the repository and maps the response to a BeaconEvent.
 * Non-BeaconSent events and those rejected by BeaconSentFilter are dropped, not passed through.
 * flatMapSingle runs sends concurrently and merges their results, so output order follows
 * completion, not input. Successful HTTP responses become acknowledged events that carry the
 * original ad or break event. Other HTTP responses and client errors carry a BeaconData snapshot,
 * which the telemetry binding uses.
 */
package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.core.services.resolve
import com.veltavo.adtech.ssaibeaconing.model.BeaconData
import com.veltavo.adtech.ssaibeaconing.module.BeaconEvent
import com.veltavo.adtech.ssaibeaconing.module.BeaconFailedToDispatch
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository
import com.veltavo.adtech.ssaibeaconing.module.BeaconResult
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent.LinearAdBeaconSent
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent.LinearAdBreakBeaconSent
import io.reactivex.Observable
import kotlin.NoWhenBranchMatchedException

/**
 * The BeaconRepository responds with a result for every beacon it attempts to send.
 * These results are converted to [BeaconEvent] responses for further processing.
 *
 * The mapping is as follows:
 *
 * * succeeded BeaconRepository.BeaconSendResult.HttpResponse -> BeaconResult.LinearAdBeaconAcknowledged
 *   or BeaconResult.LinearAdBreakBeaconAcknowledged
 * * other BeaconRepository.BeaconSendResult.HttpResponse -> BeaconResult.BeaconRejected
 * * BeaconRepository.BeaconSendResult.ClientError -> BeaconFailedToDispatch
 */
internal fun Observable<BeaconEvent>.mapBeaconSent(beaconRepository: BeaconRepository): Observable<BeaconEvent> {
    // The returned stream holds only beacon results, never the BeaconSent events themselves.
    return this
        .ofType(BeaconSent::class.java)
        .filter(BeaconSentFilter::invoke)
        .flatMapSingle { beaconSentEvent ->
            beaconRepository.sendBeacon(beaconSentEvent.beacon)
                .map { beaconResult ->
                    // Only built for results that are not acknowledged
                    val beaconData by lazy {
                        // Because of the lazy delegate, this when runs only if a rejected or
                        // failed branch reads beaconData.
                        when (beaconSentEvent) {
                            is LinearAdBeaconSent -> with(beaconSentEvent) {
                                // creativeAdId is resolved through ad.resolve(), and creative may
                                // be null, giving a null id.
                                BeaconData(
                                    adId = adEvent.ad.adId,
                                    breakId = adBreak.id,
                                    videoId = adEvent.videoId,
                                    beaconIndex = beaconIndex,
                                    beacon = beacon,
                                    events = adEvent.ad.events,
                                    creativeAdId = ad.resolve().creative?.creativeAdId,
                                    playBackId = adEvent.playBackId
                                )
                            }

                            is LinearAdBreakBeaconSent -> with(beaconSentEvent) {
                                // Break beacons set no adId, events or creativeAdId, leaving those
                                // to BeaconData defaults.
                                BeaconData(
                                    breakId = adBreak.id,
                                    videoId = adBreakEvent.videoId,
                                    beaconIndex = beaconIndex,
                                    beacon = beacon,
                                    playBackId = adBreakEvent.playBackId
                                )
                            }
                        }
                    }

                    when {
                        // Only HTTP responses flagged as succeeded produce acknowledgements.
                        beaconResult is BeaconRepository.BeaconSendResult.HttpResponse && beaconResult.succeeded ->
                            when (beaconSentEvent) {
                                is LinearAdBeaconSent -> {
                                    // Linear ad acknowledgements keep the beacon index. Break
                                    // acknowledgements do not.
                                    BeaconResult.LinearAdBeaconAcknowledged(
                                        beaconSentEvent.adEvent,
                                        beaconSentEvent.beacon,
                                        beaconSentEvent.beaconIndex,
                                        beaconResult
                                    )
                                }

                                is LinearAdBreakBeaconSent -> {
                                    BeaconResult.LinearAdBreakBeaconAcknowledged(
                                        beaconSentEvent.adBreakEvent,
                                        beaconSentEvent.beacon,
                                        beaconResult
                                    )
                                }
                            }

                        // Any non-succeeded HTTP response, whatever its status, is treated as a
                        // rejection.
                        beaconResult is BeaconRepository.BeaconSendResult.HttpResponse ->
                            BeaconResult.BeaconRejected(
                                beaconSentEvent.beacon,
                                beaconResult,
                                beaconData
                            )

                        // Client errors mean the beacon was not delivered, and they are reported
                        // as dispatch failures.
                        beaconResult is BeaconRepository.BeaconSendResult.ClientError ->
                            BeaconFailedToDispatch(
                                beaconSentEvent.beacon,
                                beaconResult,
                                beaconData
                            )

                        else ->
                            throw NoWhenBranchMatchedException()
                    }
                }
        }
}
