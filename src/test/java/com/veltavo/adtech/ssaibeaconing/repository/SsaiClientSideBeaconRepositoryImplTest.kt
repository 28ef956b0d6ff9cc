/*
 * Checks that SsaiClientSideBeaconRepositoryImpl turns every outcome of a beacon call into a
 * BeaconSendResult, using a local stub server. A beacon URL answered with 200 or 404 comes back as
 * an HttpResponse that holds the success flag, the status code and the body. A URL on a server
 * that is already closed comes back as a ClientError whose succeeded flag is false.
 */
package com.veltavo.adtech.ssaibeaconing.repository

import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.core.models.TrackingBeacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository.BeaconSendResult
import com.veltavo.tve.Host
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.ApiStubServer

class SsaiClientSideBeaconRepositoryImplTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Builds a new repository on each call, with the ApiFactory base URL set to the stub server,
     * and blocks until the single result arrives.
     */
    private fun send(url: String) =
        SsaiClientSideBeaconRepositoryImpl(ApiFactory(OkHttpClient(), "${server.baseUrl}/"))
            .sendBeacon(TrackingBeacon(TrackingBeacon.MethodCall(url))).blockingGet()

    @Test
    fun `a beacon's answer, accepted or refused, comes back as a response, and a failure to send as a client error`() {
        assertEquals(BeaconSendResult.HttpResponse(true, 200, ""), send("${server.baseUrl}/beacons/ssai?event=firstQuartile"))
        assertEquals(BeaconSendResult.HttpResponse(false, 404, null), send("${server.baseUrl}/nowhere"))
        // Starting a server and closing it at once gives a base URL where nothing listens, so the
        // send fails before any response.
        val closed = ApiStubServer().start().also { it.close() }
        val failed = send("${closed.baseUrl}/beacons/ssai")
        assertTrue(failed is BeaconSendResult.ClientError && !failed.succeeded)
        // Only the first request appears in the stub's beacon log; neither the 404 request nor the
        // call to the closed server adds an entry.
        assertEquals(listOf("/beacons/ssai?event=firstQuartile"), server.beacons)
    }
}
