/*
 * Sends Nielsen DCR events and EMM pings as Retrofit GET calls and reacts to their HTTP status
 * codes. sendEvent turns the payload into JSON, percent-encodes it into the query of a URL built
 * on the normalized base endpoint, and hands the response, its telemetry metadata and the URL to
 * forwardTo with the StreamCombiner. The subscription made in init takes each such item on the UI
 * scheduler and passes it to handleResponseCode. sendEmmPing fills a URL template with the session
 * id and only logs the response code. Both kinds of subscription are held in one
 * CompositeDisposable.
 */
package com.veltavo.adtech.nielsen.dcr.repository

import com.damnhandy.uri.template.UriTemplate
import com.damnhandy.uri.template.VariableExpansionException
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.common.forwardTo
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.common.network.InitialNetworkState
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.StreamCombiner
import com.veltavo.adtech.nielsen.dcr.domain.PayloadTelemetryMapper
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.logger.NielsenLogger
import com.veltavo.adtech.nielsen.dcr.module.NielsenRepository
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetry
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryAdMetadata
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URLEncoder
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

import timber.log.Timber

internal class NielsenRepositoryImpl(
    apiFactory: ApiFactory,
    networkConnectionStateProvider: NetworkConnectionStateProvider,
    private val logger: NielsenLogger = NielsenLogger(),
    apiEndpoint: String,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault(),
    private val telemetry: NielsenTelemetry?
) : NielsenRepository {

    /**
     * Normalized once so that appending "$appId/..." always has a separator: "api/v1" becomes
     * "api/v1/".
     */
    private val baseUrl: String = apiEndpoint.normalizeEndpoint()

    interface NielsenApi {

        @GET
        fun sendEMMPing(@Url url: String): Single<Response<ResponseBody>>

        @GET
        fun sendNielsenEvent(@Url url: String): Single<Response<ResponseBody>>
    }

    private val api: NielsenApi = apiFactory.createRetrofit().create(NielsenApi::class.java)
    /**
     * Items from sendEvent reach the init subscription through this combiner. It is built on the
     * connection-state stream, with InitialNetworkState as the starting state.
     */
    private val responses = StreamCombiner.create(networkConnectionStateProvider.connectionState(), InitialNetworkState())
    private val disposables = CompositeDisposable()

    init {
        // An error ends this subscription under Rx rules, after it is logged.
        responses
            .observe()
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { (response, telemetryAdMetaData, requestUrl) ->
                    handleResponseCode(response, requestUrl, telemetryAdMetaData)
                },
                { error -> Timber.e(error) }
            )
            .addTo(disposables)
    }

    override fun sendEvent(appId: String, sessionId: String, payload: RegionalNielsenPayload, nielsenTelemetryFields: NielsenTelemetryFields) {
        // The payload is encoded before the '+' replacement, so a literal '+' is already "%2B" and
        // only spaces change: "a b" gives "a+b", then "a%20b". On failure nothing is logged
        // through the logger and no request is sent.
        val encodedSerializedPayload = try {
            // URLEncoder encodes spaces as '+', the endpoint expects '%20'
            URLEncoder
                .encode(PayloadSerializer.serialize(payload), "UTF-8")
                .replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            Timber.e("Error while serializing Nielsen payload: $e")
            return
        } catch (e: IllegalArgumentException) {
            Timber.e("Error while serializing Nielsen payload: $e")
            return
        }

        // Reached only when serialization succeeded.
        logger.logPayload(payload)

        // With appId "A1" and sessionId "S9" this gives baseUrl + "A1/S9/a?b=<encoded JSON>".
        val url = baseUrl + "$appId/$sessionId/a?b=$encodedSerializedPayload"
        api
            .sendNielsenEvent(url)
            .subscribeOn(schedulerProvider.io())
            .forwardTo(responses, PayloadTelemetryMapper.map(payload, nielsenTelemetryFields), url)
    }

    /**
     * A template that is malformed or cannot be expanded is logged, and no ping is sent.
     */
    override fun sendEmmPing(emmPingUrlTemplate: String, sessionId: String) {
        val url = try {
            // Only template expressions are lowercased, so a placeholder like "{sessionId}" becomes
            // "{sessionid}", the name set below; the rest of the URL keeps its case.
            UriTemplate.fromTemplate(emmPingUrlTemplate.replace(Regex("\\{[^}]*\\}")) { it.value.lowercase(Locale.ROOT) })
                .set("sessionid", sessionId)
                .expand()
        } catch (e: MalformedURLException) {
            Timber.e("Nielsen DCR EMM Ping url template was malformed: ${e.message}")
            return
        } catch (e: VariableExpansionException) {
            Timber.e("Could not expand Nielsen DCR EMM url template: ${e.message}")
            return
        }

        // The result goes only to the logger. It does not go through the combiner and never
        // reaches telemetry.
        api
            .sendEMMPing(url)
            .subscribeOn(schedulerProvider.io())
            .subscribe(
                { response -> logger.logEmmPing(url, response.code()) },
                { throwable -> Timber.e(throwable) }
            ).addTo(disposables)
    }

    /**
     * Appends at most one slash, and an endpoint that already ends in '/' is kept unchanged.
     */
    private fun String.normalizeEndpoint(): String = if (endsWith('/')) {
        this
    } else {
        "$this/"
    }

    /**
     * Codes 200 to 299 are only debug-logged. Codes 400 to 599 go to telemetry when it is set, and
     * are dropped when it is null. Any other code, such as 302, gives a warning.
     */
    private fun handleResponseCode(response: Response<ResponseBody>, requestUrl: String, telemetryAdMetadata: Any?) {
        val statusCode = response.code()
        logger.logStatusCode(statusCode)
        when (statusCode) {
            in 200..299 -> Timber.d("Success: $statusCode")
            in 400..599 -> telemetry?.onApiError(statusCode, requestUrl, response.errorBody(), telemetryAdMetadata as NielsenTelemetryAdMetadata)
            else -> Timber.w("Unexpected status code: $statusCode")
        }
    }
}
