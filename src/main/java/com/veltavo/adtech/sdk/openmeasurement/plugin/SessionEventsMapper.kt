/*
 * Serves as a function from a loaded playable paired with its session to a source of Open
 * Measurement events. The playable's features become the disabled-capability set, and the checker
 * decides whether IAB_OM may run. When it is allowed, six event streams are merged into one:
 * session start, pause, buffer, overlay, volume and UI. When it is refused, the caller gets a
 * source that completes without events.
 */
package com.veltavo.adtech.sdk.openmeasurement.plugin

import com.veltavo.adtech.core.models.Session
import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.adtech.sdk.openmeasurement.models.OpenMeasurementEvent
import com.veltavo.adtech.sdk.openmeasurement.observables.OpenMeasurementObservables
import com.veltavo.adtech.sdk.playerservices.toStreamFeatures
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.utils.SystemVolumeChangeObserver
import io.reactivex.Observable
import io.reactivex.ObservableSource

class SessionEventsMapper(
    private val capabilityChecker: CapabilityChecker,
    private val eventConsumer: EventConsumer,
    private val overlayEvents: OverlayEvents,
    private val systemVolumeChangeObserver: SystemVolumeChangeObserver
) : (Pair<PlaybackStateEvent.PlayableLoadedEvent, Session>) -> ObservableSource<out OpenMeasurementEvent> {

    override fun invoke(
        playableLoadedEventSessionPair: Pair<PlaybackStateEvent.PlayableLoadedEvent, Session>
    ): ObservableSource<out OpenMeasurementEvent> {
        val (playableLoaded, session) = playableLoadedEventSessionPair
        // The playable's reported features act as disabled capabilities, so IAB_OM listed among
        // them refuses tracking whatever the consent state.
        val disabledCapabilities = toStreamFeatures(playableLoaded.features())
        // Only emit Open Measurement events when the session allows IAB OM tracking
        return if (capabilityChecker.isCapabilityAllowed(session, StreamFeature.IAB_OM, disabledCapabilities)) {
            // merge subscribes to all six sources at once and interleaves their items as they
            // arrive. An error from any one source terminates the merged stream.
            Observable.merge(
                listOf(
                    OpenMeasurementObservables.sessionStart(
                        eventConsumer,
                        playableLoaded.features(),
                        playableLoaded.playbackId()
                    ),
                    OpenMeasurementObservables.pauseEvents(eventConsumer),
                    OpenMeasurementObservables.bufferEvents(eventConsumer),
                    OpenMeasurementObservables.overlayEvents(overlayEvents),
                    OpenMeasurementObservables.volumeEvents(systemVolumeChangeObserver),
                    OpenMeasurementObservables.uiEvents(eventConsumer.uiEventObservable)
                )
            )
        } else {
            // empty completes immediately with no items, so nothing is measured for this playable.
            Observable.empty()
        }
    }
}
