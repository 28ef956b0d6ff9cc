/*
 * Turns an HTTP API failure reported through NielsenTelemetry into one telemetry event and hands
 * it to the dispatcher's listener. onApiError chooses the ad or the content event by whether the
 * metadata carries an ad. A private builder then assembles the payload from playback, playhead,
 * error and HTTP-result parts, and the ad builder also adds ad attributes. No state is kept beyond
 * the injected dispatcher, so each call stands alone.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.telemetry

import com.veltavo.adtech.nielsen.dcr.telemetry.AdMetaData
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetry
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.AdApiErrorEvent
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.AdPayloadErrorAttributes
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.ContentApiErrorEvent
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.events.ContentPayloadErrorAttributes
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType.ResultBase
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.attributes.AdAttributesMapper
import com.veltavo.adtech.sdk.telemetry.attributes.ErrorAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.HttpResultAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.toStreamingManifestType
import com.veltavo.player.utils.isNotNull
import com.ralranex.adtech.common.toMillis

import okhttp3.ResponseBody

class NielsenDcrApiErrorReporter(
    private val telemetry: TelemetryDispatcher
) : NielsenTelemetry {

    override fun onApiError(statusCode: Int, requestUrl: String, errorBody: ResponseBody?, telemetryData: AdMetaData) {
        // The trace comes from a Throwable created here, so it records this reporter's own call
        // path, with errorBody's toString as its message; a null body gives the message "null".
        val stackTrace = Throwable(errorBody.toString()).stackTraceToString()
        // Errors during ad playback carry the ad's attributes; all others are reported as content errors.
        val event: TelemetryEvent = if (telemetryData.ad.isNotNull()) {
            // Both branches share one message; for status 404 it reads "API Error with
            // responseCode:404 url:" followed by the request URL as given.
            AdApiErrorEvent(
                createAdApiErrorAttributes(telemetryData, requestUrl, stackTrace, statusCode),
                "API Error with responseCode:$statusCode url:$requestUrl",
            )
        } else {
            ContentApiErrorEvent(
                createContentApiErrorAttributes(telemetryData, requestUrl, stackTrace, statusCode),
                "API Error with responseCode:$statusCode url:$requestUrl",
            )
        }

        // The finished event is handed to the dispatcher's listener; nothing is returned or
        // retried here.
        telemetry.listener.onEvent(event)
    }

    /**
     * Must only run after the ad check in onApiError, since adMetaData.ad!! throws
     * NullPointerException when ad is null.
     */
    @Suppress("LongParameterList")
    private fun createAdApiErrorAttributes(
        adMetaData: AdMetaData,
        requestUrl: String,
        stackTrace: String,
        statusCode: Int,
    ): AdApiErrorEvent.AdApiErrorEventAttributes {
        // Both playhead positions go through toMillis, the third playhead value is null, the app
        // state is always BACKGROUND, and ResultBase.create turns the status code into the result.
        return AdPayloadErrorAttributes(
            PlaybackAttributes(
                adMetaData.contentId,
                adMetaData.playbackId,
                adMetaData.streamingManifest.toStreamingManifestType(),
            ),
            PlayheadAttributes(
                adMetaData.streamPlayhead.position.toMillis(),
                adMetaData.contentPlayhead.position.toMillis(),
                null,
            ),
            AdAttributesMapper(adMetaData.ad!!),
            ErrorAttributes(AppState.BACKGROUND, stackTrace),
            HttpResultAttributes(
                requestUrl,
                ResultBase.create(statusCode),
            ),
        )
    }

    /**
     * Repeats the ad builder without ad attributes, so a change to a shared part must be made in
     * both builders.
     */
    @Suppress("LongParameterList")
    private fun createContentApiErrorAttributes(
        adMetaData: AdMetaData,
        requestUrl: String,
        stackTrace: String,
        statusCode: Int,
    ): ContentApiErrorEvent.ContentApiErrorEventAttributes {
        return ContentPayloadErrorAttributes(
            PlaybackAttributes(
                adMetaData.contentId,
                adMetaData.playbackId,
                adMetaData.streamingManifest.toStreamingManifestType(),
            ),
            PlayheadAttributes(
                adMetaData.streamPlayhead.position.toMillis(),
                adMetaData.contentPlayhead.position.toMillis(),
                null,
            ),
            ErrorAttributes(AppState.BACKGROUND, stackTrace),
            HttpResultAttributes(
                requestUrl,
                ResultBase.create(statusCode),
            ),
        )
    }
}
