/*
 * Checks what the application's onCreate sets up in a TveApplicationAndroidTV that Robolectric
 * creates for each test. This covers Koin, the consent banner, the Braze and Prism managers, the
 * RxJava error handler, the recommendations sync job, event tracking, and the activity and process
 * lifecycle callbacks. Every check reads its object back from Koin's global context. tearDown
 * stops Koin so the next test's application can start it afresh.
 */
package com.veltavo.tve

import android.app.job.JobScheduler
import android.provider.Settings
import com.veltavo.luna.LunaService
import com.veltavo.luna.SessionManager
import com.veltavo.luna.domain.models.Session
import com.veltavo.tve.braze.BrazeManager
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.data.reporting.ReportingLifecycleCallbacks
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.onetrust.consents.ConsentsManager
import com.veltavo.tve.onetrust.consents.OneTrustConsentsManager
import onetrust.OneTrustStandIn
import com.veltavo.tve.presentation.activities.LaunchActivity
import com.veltavo.tve.prism.PrismManager
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import com.veltavo.tve.ui.recommendations.RecommendationUtils
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `onCreate starts Koin and runs each start step`() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TveApplicationAndroidTV)
        assertFalse(LunaService.isMobile)
        val koin = GlobalContext.get()

        // A first start asks for consent with the SDK's banner.
        assertEquals(1, (koin.get<OneTrustConsentsManager>() as OneTrustStandIn).bannersShown)
        assertTrue(koin.get<BrazeManager>().isStarted)
        assertTrue(koin.get<PrismManager>().isStarted)
        assertNotNull(RxJavaPlugins.getErrorHandler())

        // Exactly one job must be pending, and it must be the recommendations sync.
        val jobs = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        assertEquals(RecommendationUtils.SYNC_JOB_ID, jobs.single().id)

        // A tracked event is expected to wait in DiscoveryEventTracker's pending list.
        koin.get<EventTracker>().track("opened")
        assertEquals(listOf<Any>("opened"), koin.get<DiscoveryEventTracker>().pendingEvents())

        // Setting a session passes its userId on to the Braze manager.
        koin.get<SessionManager>().setSession(Session(token = "t", userId = "user-1"))
        assertEquals("user-1", koin.get<BrazeManager>().userId)

        // The activity callbacks run when an activity starts; the process observers when the
        // process comes back to the foreground.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals("LaunchActivity", ReportingLifecycleCallbacks.currentScreen)
        // The advertising ID is written before the process returns to the foreground, so the
        // observer that runs on ON_START can read ad-1.
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-1")
        // The process lifecycle is cast to a LifecycleRegistry so the test can drive it by hand; a
        // stop followed by a start stands for a return to the foreground.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals("ad-1", koin.get<AdvertisingIdUtils>().advertisingId)
    }

    @Test
    fun `the consent preferences open on request`() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val koin = GlobalContext.get()
        // blockingAwait waits for the Completable to finish, so the count is final when it is
        // read.
        koin.get<ConsentsManager>().showConsentPreferences(activity).blockingAwait()
        assertEquals(1, (koin.get<OneTrustConsentsManager>() as OneTrustStandIn).preferenceCentresShown)
    }
}
