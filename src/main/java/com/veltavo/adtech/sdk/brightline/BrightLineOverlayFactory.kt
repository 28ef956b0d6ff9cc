/*
 * Assembles BrightLine overlays. Each createOverlay call builds a fresh view, a view model wired
 * to the player's events and callbacks, an adapter and an optional telemetry reporter, and returns
 * them inside a BrightLineOverlay; the config, context, debug flag and tracking flow are shared by
 * every overlay it creates.
 */
package com.veltavo.adtech.sdk.brightline

import android.content.Context
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.sdk.brightline.adapter.BrightLineAdapter
import com.veltavo.adtech.sdk.brightline.telemetry.BrightLineTelemetryReporter
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.brightline.viewmodel.BrightLineViewModel
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import kotlinx.coroutines.flow.StateFlow
import java.lang.ref.WeakReference

/**
 * Because debugEnabled, trackingEnabled and telemetry follow defaulted parameters, callers that
 * skip the defaults must pass these by name.
 */
@Suppress("SpreadOperator")
internal class BrightLineOverlayFactory(
    private val context: Context,
    private val eventStreamsCallbacks: EventStreamSink?,
    private val overlayConfig: BrightLineOverlayConfig = createBrightLineOverlayConfig(),
    private val viewFactory: BrightLineView.Factory = BrightLineView.Factory(),
    private val debugEnabled: Boolean,
    private val trackingEnabled: StateFlow<Boolean>,
    private val telemetry: TelemetryDispatcher?,
) {
    fun createOverlay(
        playerEvents: EventConsumer,
        playerCallbacks: OverlayCallbacks,
    ): PlayerOverlay {
        // The cast throws ClassCastException if the factory returns any other view type.
        val brightLineView = viewFactory.create(context) as BrightLineView
        val overlayId = overlayConfig.id
        // The one view instance is shared: the adapter gets its hosting view and the view model
        // gets the view itself, both through weak references, while the overlay holds it strongly;
        // with no dispatcher, the view model gets no telemetry reporter.
        return BrightLineOverlay(
            overlayConfig = overlayConfig,
            viewModel = BrightLineViewModel(
                id = overlayId,
                playerEvents = playerEvents,
                playerOverlayCallbacks = playerCallbacks,
                eventStreamsCallbacks = eventStreamsCallbacks,
                brightLineAdapter = BrightLineAdapter(
                    WeakReference(context),
                    HostingViewRef(brightLineView),
                    debugEnabled = debugEnabled,
                    trackingEnabledFlow = trackingEnabled
                ),
                viewProvider = BrightLineViewRef(brightLineView),
                brightlineTelemetry = telemetry?.let {
                    BrightLineTelemetryReporter(it)
                }
            ),
            brightLineView = brightLineView,
        )
    }
}
