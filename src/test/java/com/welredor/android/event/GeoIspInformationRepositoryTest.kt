/*
 * Checks that GeoIspInformationRepository caches the geo and provider answer against a clock it is
 * given. The clock lambda returns the test's now, so time moves only when the test sets it, and
 * the server's request counter shows when a fetch really happens.
 */
package com.welredor.android.event

import com.welredor.android.sdkApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GeoIspInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.ApiStubServer
import java.util.concurrent.TimeUnit

class GeoIspInformationRepositoryTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `the device's geo and provider information is fetched once and reused for 30 minutes`() {
        var now = 0L
        val repository = GeoIspInformationRepository(
            sdkApi<EventApi>("${server.baseUrl}/segments/", Moshi.Builder().add(KotlinJsonAdapterFactory()).build()),
        ) { now }

        val expected = GeoIspInformation("US", "NY", "New York", "Example Broadband")
        assertEquals(expected, repository.getGeoIspInformation().blockingGet())
        // At 29 minutes the cached answer is reused and the counter stays at 1.
        now = TimeUnit.MINUTES.toMillis(29)
        assertEquals(expected, repository.getGeoIspInformation().blockingGet())
        assertEquals(1, server.geoRequests.get())

        // At 31 minutes, past the 30-minute window, a second request is made.
        now = TimeUnit.MINUTES.toMillis(31)
        assertEquals(expected, repository.getGeoIspInformation().blockingGet())
        assertEquals(2, server.geoRequests.get())
    }
}
