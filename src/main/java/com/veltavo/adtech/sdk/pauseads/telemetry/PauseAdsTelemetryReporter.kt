/*
 * Turns pause-ad lifecycle callbacks into either a debug log line or a telemetry event. The
 * hidden, shown and slow-load callbacks only log, through the injected log function, which by
 * default writes at debug level under the "PauseAds" tag. The error and beacon callbacks build
 * fresh attribute objects from the pause ad, the stream and the paused player state, wrap them in
 * an event and pass it to the listener taken from the dispatcher. The three beacon callbacks share
 * buildBeaconAttributes, so beacon events and beacon error events carry the same fields. No
 * mutable state is kept between calls.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.common.LoadTime
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.core.services.toAd
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.pauseads.domain.interactor.PauseStream
import com.veltavo.adtech.pauseads.domain.interactor.completionCount
import com.veltavo.adtech.pauseads.domain.interactor.impressionCount
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry
import com.veltavo.adtech.sdk.pauseads.telemetry.events.DynamicPauseAdRequestErrorEvent
import com.veltavo.adtech.sdk.pauseads.telemetry.events.PauseAdAssetLoadErrorEvent
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.NonLinearAd
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.VastAdBeacon.BeaconType
import com.veltavo.adtech.sdk.telemetry.attributes.AdAttributesMapper
import com.veltavo.adtech.sdk.telemetry.attributes.ErrorAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.VastAdBeaconAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.toStreamingManifestType
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconErrorEvent
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconEvent
import com.ralranex.adtech.common.Playhead
import timber.log.Timber

class PauseAdsTelemetryReporter(
    telemetry: TelemetryDispatcher,
    private val log: (String) -> Unit = { Timber.tag("PauseAds").d(it) }
) : PauseAdTelemetry {

    // Read once when the reporter is built; if the dispatcher's listener is later replaced, this
    // reporter keeps sending to the one it captured.
    private val eventSink = telemetry.listener

    // Declared empty; it gives the class a Companion object that extension functions can target.
    companion object;

    override fun onPauseAdHidden(pauseAd: PauseAd) {
        log("PauseAd hidden")
    }

    override fun onAssetLoadError(
        pauseAd: PauseAd,
        pausedAt: PlayerState.Paused?,
        stream: PauseStream,
        exception: Exception
    ) {
        // A null exception message is replaced by a fixed text, so the event always has a message.
        val message = exception.message ?: "Asset Load Error"
        // The paused state may be null here, and any missing position falls back to 0 ms; with
        // pausedAt null, both the stream and content playheads report Playhead(0).
        val position = Playhead(pausedAt?.streamPosition?.millis ?: 0L)
        val contentPosition = Playhead(pausedAt?.contentPosition?.millis ?: 0L)
        val playheadAttributes = PlayheadAttributesImpl(
            position,
            contentPosition
        )
        val playbackAttributes = PlaybackAttributesImpl(
            stream.contentId,
            stream.playbackId,
            stream.manifestType.toStreamingManifestType()
        )
        // The pause ad is converted to the generic ad model so the shared ad attribute mapper can
        // describe it.
        val ad = pauseAd.toAd()
        val adTelemetryAttributes = AdAttributesMapper(ad)
        // The full stack trace text of the exception goes into the error attributes, next to the
        // shorter message.
        val errorAttributes = ErrorAttributesImpl(
            AppState.BACKGROUND,
            exception.stackTraceToString()
        )
        val attributes = NonLinearAssetLoadAttributesImpl(
            playbackAttributes,
            playheadAttributes,
            adTelemetryAttributes,
            errorAttributes
        )
        val errorEvent = PauseAdAssetLoadErrorEvent(message, attributes)
        eventSink.onEvent(errorEvent)
    }

    override fun onBeaconResponse(
        beaconIndex: Int,
        pauseAdBeacon: PauseBeacon,
        pauseAd: PauseAd,
        responseCode: Int,
        stream: PauseStream,
        pausedAt: PlayerState.Paused
    ) {
        // The response code decides the result. Only a Success is just logged. Every other
        // result emits a beacon error event.
        val resultType =
            ErrorAwareTelemetry.ResultType.ResultBase.create(responseCode)
        // Any result that is not a Success, whichever subtype create returned, reaches the else
        // branch and is stored unchanged as the event's result.
        when (resultType) {
            is ErrorAwareTelemetry.ResultType.Success -> {
                log("Received $responseCode for PauseAd beacon $pauseAdBeacon")
            }
            else -> {
                // The beacon attributes are wrapped rather than copied, so the error event exposes
                // every beacon field plus the result.
                val attributes = NonLinearAdBeaconErrorAttributesImpl(
                    resultType,
                    buildBeaconAttributes(beaconIndex, pauseAdBeacon, pauseAd, pausedAt, stream)
                )
                val errorEvent = NonLinearAdBeaconErrorEvent(attributes)
                eventSink.onEvent(errorEvent)
            }
        }
    }

    override fun onLoadedSlowly(pauseAd: PauseAd, loadTime: LoadTime) {
        log("PauseAd loaded slowly, taking ${loadTime.seconds}s")
    }

    override fun onShown(pauseAd: PauseAd) {
        log("PauseAd shown for creative ${pauseAd.creativeId}")
    }

    // No response code exists on this path, so the exception is wrapped as a NetworkError result;
    // the rest of the event is built as in onBeaconResponse.
    override fun onBeaconError(
        beaconIndex: Int,
        pauseAdBeacon: PauseBeacon,
        pauseAd: PauseAd,
        exception: Exception,
        stream: PauseStream,
        pausedAt: PlayerState.Paused
    ) {
        val attributes = NonLinearAdBeaconErrorAttributesImpl(
            ErrorAwareTelemetry.ResultType.NetworkError(exception),
            buildBeaconAttributes(beaconIndex, pauseAdBeacon, pauseAd, pausedAt, stream)
        )
        val errorEvent = NonLinearAdBeaconErrorEvent(attributes)
        eventSink.onEvent(errorEvent)
    }

    // Unlike onAssetLoadError, the paused state is required here, so both positions are read
    // directly with no zero fallback.
    override fun onRequestError(message: String, paused: PlayerState.Paused, stream: PauseStream) {
        val playheadAttributes = PlayheadAttributesImpl(
            Playhead(paused.streamPosition.millis),
            Playhead(paused.contentPosition.millis)
        )
        val playbackAttributes = PlaybackAttributesImpl(
            stream.contentId,
            stream.playbackId,
            stream.manifestType.toStreamingManifestType()
        )
        val errorAttributes = ErrorAttributesImpl(
            AppState.BACKGROUND,
            ""
        )
        val attributes = NonLinearPauseRequestErrorAttributesImpl(
            playbackAttributes,
            playheadAttributes,
            errorAttributes
        )
        // The caller's message is passed through as the event message unchanged.
        val errorEvent = DynamicPauseAdRequestErrorEvent(message, attributes)
        eventSink.onEvent(errorEvent)
    }

    override fun onBeaconEvent(
        beaconIndex: Int,
        pauseAdBeacon: PauseBeacon,
        pauseAd: PauseAd,
        pausedAt: PlayerState.Paused,
        stream: PauseStream
    ) {
        // Successful beacons send the plain beacon event, which carries no result field.
        val attributes = buildBeaconAttributes(beaconIndex, pauseAdBeacon, pauseAd, pausedAt, stream)
        eventSink.onEvent(NonLinearAdBeaconEvent(attributes))
    }

    // Public and shared by the three beacon callbacks. Each when is exhaustive with no else, so
    // adding a PauseBeacon subtype stops compilation until both branches handle it. An Impression
    // maps to IMPRESSION with the ad's impressionCount(); a Completion maps to COMPLETE with
    // completionCount().
    fun buildBeaconAttributes(
        beaconIndex: Int,
        pauseAdBeacon: PauseBeacon,
        pauseAd: PauseAd,
        pausedAt: PlayerState.Paused,
        stream: PauseStream
    ): NonLinearAdBeaconEvent.NonLinearAdBeaconAttributes {
        // This one value serves as both the playhead position and adStartPosition, so the reported
        // ad start is the stream position where playback paused.
        val position = Playhead(pausedAt.streamPosition.millis)

        return NonLinearAdBeaconEventAttributesImpl(
            NonLinearAd.Type.PAUSE_AD,
            PlaybackAttributesImpl(
                stream.contentId,
                stream.playbackId,
                stream.manifestType.toStreamingManifestType()
            ),
            PlayheadAttributesImpl(
                position,
                Playhead(pausedAt.contentPosition.millis)
            ),
            VastAdBeaconAttributesImpl(
                pauseAd.toAd(),
                beaconIndex,
                pauseAdBeacon.beacon.url,
                when (pauseAdBeacon) {
                    is PauseBeacon.Impression -> BeaconType.IMPRESSION
                    is PauseBeacon.Completion -> BeaconType.COMPLETE
                },
                when (pauseAdBeacon) {
                    is PauseBeacon.Impression -> pauseAd.impressionCount()
                    is PauseBeacon.Completion -> pauseAd.completionCount()
                }
            ),
            position
        )
    }
}
