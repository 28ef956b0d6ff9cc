/*
 * Sends two beacons through VideoViewRepositoryImpl to the stub server and checks the status code
 * and success flag each one gives back. Only the beacon path is recorded by the server, with its
 * query string.
 */
package com.veltavo.adtech.freewheel.videoview.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.freewheel.videoview.domain.BeaconUrl
import com.veltavo.adtech.freewheel.videoview.domain.VideoViewBeacon
import com.veltavo.tve.Host
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.ApiStubServer

class VideoViewRepositoryImplTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `each beacon URL is requested, and its status code and success come back`() {
        val repository = VideoViewRepositoryImpl(ApiFactory(OkHttpClient(), "${server.baseUrl}/"), SchedulerProvider.createDefault())

        val sent = repository.sendBeacon(VideoViewBeacon(BeaconUrl("${server.baseUrl}/beacons/videoview?ad=1&t=start"))).blockingGet()
        // A 404 comes back as a value with success false; blockingGet does not throw for it.
        val missing = repository.sendBeacon(VideoViewBeacon(BeaconUrl("${server.baseUrl}/nowhere"))).blockingGet()

        assertEquals(VideoViewBeaconResponse(200, true), sent)
        assertEquals(VideoViewBeaconResponse(404, false), missing)
        assertEquals(listOf("/beacons/videoview?ad=1&t=start"), server.beacons)
    }
}
