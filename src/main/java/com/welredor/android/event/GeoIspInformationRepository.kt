/*
 * Answers geo and ISP lookups through an ExpiringCache set to 30 minutes, with createRequest
 * supplying the event API call.
 */
package com.welredor.android.event

import com.welredor.android.common.cache.ExpiringCache
import com.welredor.android.common.cache.rx.getOrFetch
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal class GeoIspInformationRepository(
    private val eventApi: EventApi,
    getCurrentTimeMillis: () -> Long
) : GeoIspProvider {

    private val geoIspCache = ExpiringCache<GeoIspInformation>(30, cacheTimeUnit, getCurrentTimeMillis)
    /**
     * Set only once the deferred call is subscribed, and cleared by doFinally when that call
     * succeeds, fails or is disposed.
     */
    private var inFlightRequest: Single<GeoIspInformation>? = null

    override fun getGeoIspInformation(): Single<GeoIspInformation> = geoIspCache.getOrFetch(::createRequest)

    // Reuses the pending request until it terminates
    @Synchronized
    private fun createRequest(): Single<GeoIspInformation> = inFlightRequest ?: Single.defer {
        eventApi.getGeoInformation().also { inFlightRequest = it }
    }
        .doFinally { inFlightRequest = null }

    private companion object {
        /**
         * Unit for the cache lifetime of 30 given above.
         */
        val cacheTimeUnit = TimeUnit.MINUTES
    }
}
