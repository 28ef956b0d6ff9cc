/*
 * Checks that the recommendations sync job writes preview programs to the app's home screen
 * channel and schedules itself again six hours later. The channel id comes from the extras of the
 * job that is already pending. The test then starts the app against ApiStubServer and waits for
 * login. It calls the service's onStartJob by hand with mocked JobParameters that return those
 * extras. Finally it queries the content resolver for that channel's preview programs.
 */
package com.veltavo.tve.ui.recommendations

import android.app.job.JobParameters
import android.app.job.JobScheduler
import androidx.tvprovider.media.tv.TvContractCompat
import com.veltavo.luna.LunaClient
import com.veltavo.tve.Host
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import stubserver.ApiStubServer
import tvprovider.TvProviderStandIn
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RecommendationsTest {
    companion object {
        /** The device's TV provider is there before the app starts. */
        @BeforeClass
        @JvmStatic
        fun installTvProvider() {
            // Registered on the shadow resolver under the TV contract authority. Preview program
            // inserts and queries in this class are then answered by TvProviderStandIn.
            ShadowContentResolver.registerProviderInternal(TvContractCompat.AUTHORITY, TvProviderStandIn())
        }
    }

    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `the sync job puts the recommendations on the app's home screen channel`() {
        val app = RuntimeEnvironment.getApplication()
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // The job must already be pending before launchSplash, or the !! throws. Its extras hold
        // the channel id that is queried below.
        val job = scheduler.getPendingJob(RecommendationUtils.SYNC_JOB_ID)!!
        val channelId = job.extras.getLong(TvContractCompat.EXTRA_CHANNEL_ID)
        Host.launchSplash(server)
        // Blocks until the LunaClient from the global Koin context reports a login, so the job
        // below runs only after login.
        Host.runUntil { GlobalContext.get().get<LunaClient>().isLoggedIn() }

        val parameters = mock(JobParameters::class.java)
        `when`(parameters.extras).thenReturn(job.extras)
        // Robolectric builds and creates the service, but onStartJob is called directly. It must
        // return true.
        val service = Robolectric.buildService(SyncProgramsJobService::class.java).create().get()
        assertTrue(service.onStartJob(parameters))

        // Reads title and intent_uri for each preview program in cursor order. generateSequence
        // stops at the first null, which the lambda returns once moveToNext is false.
        val programs = app.contentResolver.query(
            TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null, null, null,
        )!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndex("title")) to
                cursor.getString(cursor.getColumnIndex("intent_uri")) else null }.toList()
        }
        assertEquals(
            listOf(
                "Paris Eats" to "discovery-recommended-content://shows/paris-eats",
                "Desert Roads" to "discovery-recommended-content://videos/desert-roads",
            ),
            programs,
        )
        // The job is read again after onStartJob. Its minimum latency must be 6 hours, that is
        // 21,600,000 ms.
        val next = scheduler.getPendingJob(RecommendationUtils.SYNC_JOB_ID)!!
        assertEquals(TimeUnit.HOURS.toMillis(6), next.minLatencyMillis)
    }
}
