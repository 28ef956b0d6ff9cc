/*
 * Turns coordinator events into beacon events published on one subject that serves as the module's
 * output. For each playback start event, the module builds a beacon stream for that stream type
 * and always emits it. Beacons are passed to the repository through mapBeaconSent only when
 * client-side beaconing is enabled. When telemetry is given, the output is also bound to it
 * together with the coordinator's timestamped events, and those subscriptions are kept in a
 * composite. The factory holds the configuration and builds one module per coordinator.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.TimestampedEvent
import com.veltavo.adtech.core.modules.events.switchMapOnPlaybackStart
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.module.observables.mapBeaconSent
import com.veltavo.adtech.ssaibeaconing.module.observables.subscribeBeacons
import com.veltavo.adtech.ssaibeaconing.module.observables.toBeaconStream
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

public class SsaiBeaconingModule(
    private val ssbEnabledForLive: Boolean,
    private val ssbEnabledForVod: Boolean,
    private val ssaiClientSideBeaconRepository: BeaconRepository,
    private val beaconingTelemetry: BeaconingTelemetry?,
    coordinatorApi: CoordinatorApi
) : AdModule<BeaconEvent> {
    /**
     * A PublishSubject does not replay, so events emitted before a subscriber attaches are lost to
     * that subscriber.
     */
    private val beaconSubject = io.reactivex.subjects.PublishSubject.create<BeaconEvent>()
    private val disposables = CompositeDisposable()

    /**
     * Returns the same subject the init pipeline feeds, so every caller observes one shared
     * stream.
     */
    override fun output(): io.reactivex.subjects.PublishSubject<BeaconEvent> = beaconSubject

    // Client-side beaconing runs only when server-side beaconing is off for the stream type.
    private fun isBeaconingEnabledFor(streamType: StreamType) =
        if (streamType == StreamType.VOD) ssbEnabledForVod != true else ssbEnabledForLive != true

    /**
     * Runs at construction, so the subscriptions to coordinatorApi start as soon as the module
     * exists.
     */
    init {
        coordinatorApi.events()
            .switchMapOnPlaybackStart { playStartEvent ->
                val enabled = isBeaconingEnabledFor(playStartEvent.streamType)
                // share() lets both the merge and mapBeaconSent use one upstream subscription to
                // the beacon stream instead of two.
                val beaconStream = coordinatorApi
                    .events()
                    .toBeaconStream(enabled)
                    .share()

                // Example: a VOD start with ssbEnabledForVod true gives enabled false, so the
                // repository is never handed to mapBeaconSent and only the beacon stream is
                // merged.
                val beaconSentStream = when (enabled) {
                    true -> beaconStream.mapBeaconSent(ssaiClientSideBeaconRepository)
                    else -> Observable.empty()
                }

                // merge emits events from both streams as they arrive, so their relative order is
                // not fixed.
                Observable.merge(beaconStream, beaconSentStream)
            }
            .subscribe(output())

        // Without telemetry, no extra subscriptions are made and disposables stays empty.
        if (beaconingTelemetry != null) {
            // Only coordinator events that carry a timestamp reach the telemetry bindings.
            val filteredStream = coordinatorApi.events()
                .ofType(TimestampedEvent::class.java)

            // Both bindings read the same output subject and filtered stream, and their
            // subscriptions are kept in disposables.
            output().bindBeaconTelemetry(
                beaconingTelemetry,
                filteredStream
            ).addTo(disposables)

            output().subscribeBeacons(beaconingTelemetry, filteredStream)
                .addTo(disposables)
        }
    }

    /**
     * Holds the configuration so that a module can be created later for a given coordinator.
     */
    public class SsaiBeaconingModuleFactory(
        private val ssbEnabledForLive: Boolean,
        private val ssbEnabledForVod: Boolean,
        private val ssaiClientSideBeaconRepository: BeaconRepository,
        private val beaconingTelemetry: BeaconingTelemetry?
    ) : AdModule.AdModuleFactory {
        /**
         * Each call creates a new module with its own subject, but every module shares the same
         * repository and telemetry instances.
         */
        override fun create(coordinatorApi: CoordinatorApi): AdModule<BeaconEvent> = SsaiBeaconingModule(
            ssbEnabledForLive,
            ssbEnabledForVod,
            ssaiClientSideBeaconRepository,
            beaconingTelemetry,
            coordinatorApi
        )
    }
}
