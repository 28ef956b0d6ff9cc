/*
 * Connects Open Measurement to the player plugin system. The constructor builds one
 * OpenMeasurementAdapter from the network service's API factory, the optional telemetry dispatcher
 * and the sandbox flag. createInstance then passes that adapter, together with the context, the
 * session stream and the capability checker, to each new OpenMeasurementPlugin.
 */
package com.veltavo.adtech.sdk.openmeasurement

import android.content.Context
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.models.Session
import com.veltavo.adtech.sdk.openmeasurement.adapter.OpenMeasurementAdapter
import com.veltavo.adtech.sdk.openmeasurement.plugin.CapabilityChecker
import com.veltavo.adtech.sdk.openmeasurement.plugin.OpenMeasurementPlugin
import com.veltavo.adtech.sdk.openmeasurement.repository.OpenMeasurementRepositoryImpl
import com.veltavo.adtech.sdk.openmeasurement.telemetry.ErrorReporterImpl
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import io.reactivex.Observable

/**
 * Building this provider also builds the adapter. The adapter's init starts OM SDK activation and
 * the script download, and every plugin that createInstance returns shares this one adapter and its
 * session state.
 */
class OpenMeasurementPluginProvider(
    context: Context,
    networkService: NetworkService,
    useSandboxEndpoint: Boolean,
    sessionObservable: Observable<Session>,
    userTrackingUseCase: CapabilityChecker,
    telemetry: TelemetryDispatcher?
) : PlayerPlugin {

    private val context: Context = context
    /**
     * When telemetry is null the adapter gets no ErrorReporter, so its error messages go only to
     * the log.
     */
    private val adapter: OpenMeasurementAdapter = OpenMeasurementAdapter(
        context = context,
        openMeasurementRepository = OpenMeasurementRepositoryImpl(networkService.apiFactory),
        openMeasurementTelemetry = telemetry?.let { ErrorReporterImpl(it) },
        useSandboxEndpoint = useSandboxEndpoint
    )
    private val sessionObservable: Observable<Session> = sessionObservable
    private val userTrackingUseCase: CapabilityChecker = userTrackingUseCase

    /**
     * Nothing is cached: each call builds a new plugin around the given player and overlay event
     * streams.
     */
    override fun createInstance(
        playerEvents: EventConsumer,
        overlayEvents: OverlayEvents
    ): PlayerPluginInstance =
        OpenMeasurementPlugin(context, adapter, playerEvents, overlayEvents,
            sessionObservable, userTrackingUseCase)
}
