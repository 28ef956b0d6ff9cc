/*
 * Reaches OnboardingFragment through SplashActivity's nav host, without setting the first-launch
 * flag, and checks what the screen shows, tracks and starts. onboarding waits until the nav host's
 * child fragment manager holds exactly one fragment and that fragment is an OnboardingFragment,
 * then returns the fragment with the activity. server is a var so the single-network test can
 * close the default server and serve edited data instead; tearDown stops whichever server is
 * current.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.luna.tv.presentation.LunaMainActivity
import android.view.View
import com.travelchannel.watcher.R
import com.veltavo.luna.features.LoginFeature
import com.veltavo.tve.Host
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTrigger
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.browse.model.ScreenLoadEvent
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.presentation.activities.SplashActivity
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signin.SignInStandIn
import stubserver.ApiStubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private var server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun onboarding(): Pair<SplashActivity, OnboardingFragment> {
        val activity = Host.launchSplash(server).get()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.splashNavHost) as NavHostFragment
        // singleOrNull returns null while there are zero or several children, so the wait ends
        // only when the onboarding fragment is the sole child.
        Host.runUntil { navHost.childFragmentManager.fragments.singleOrNull() is OnboardingFragment }
        return activity to navHost.childFragmentManager.fragments.single() as OnboardingFragment
    }

    @Test
    fun `onboarding shows the networks and starts sign-in on Link TV`() {
        val (_, fragment) = onboarding()
        // The stub data yields exactly one network icon and the header "Welcome".
        assertEquals(1, fragment.binding.channelIcons.childCount)
        assertEquals("Welcome", fragment.binding.headerTitle.text.toString())
        val events = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()
        assertTrue(events.any { it is BrowseEvent && it.screenName == "onboarding" })

        // A Link TV tap is expected to make one request to the LoginFeature.Handler bound in Koin
        // and to track a ScreenEventTrigger.ClickEvent("Link TV Provider", "login").
        fragment.bodyBinding.linkTv.performClick()
        assertEquals(1, (GlobalContext.get().get<LoginFeature.Handler>() as SignInStandIn).requests)
        assertTrue(GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()
            .contains(ScreenEventTrigger.ClickEvent("Link TV Provider", "login")))
    }

    @Test
    fun `maybe later goes back through the splash to the main screen`() {
        val (activity, fragment) = onboarding()
        fragment.bodyBinding.maybeLater.performClick()
        // Maybe later restarts SplashActivity; nextStartedActivity consumes that intent from the
        // shadow's queue.
        val restarted = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restarted.component?.className)

        // Robolectric does not start the recorded intent by itself, so a new SplashActivity is
        // built from it; this second splash is expected to go on to LunaMainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restarted).setup().get()
        Host.runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(LunaMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun `a single-network config shows onboarding without the networks, tracked as welcome`() {
        // The default server is closed here because tearDown stops only the server held at its
        // end, which is the replacement.
        server.close()
        // The copied stub data gets a config.json holding only singleNetwork = true.
        val dataDir = Host.stubDataCopy()
        File(dataDir, "config.json").writeText("""{"singleNetwork": true}""")
        server = ApiStubServer(dataDir).start()

        val (_, fragment) = onboarding()
        // onboarding's cast succeeded, so SingleNetworkOnboardingFragment is an
        // OnboardingFragment; here its body is gone and the screen is tracked as a "welcome"
        // ScreenLoadEvent.
        assertTrue(fragment is SingleNetworkOnboardingFragment)
        assertEquals(View.GONE, fragment.binding.body.visibility)
        val events = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()
        assertTrue(events.any { it is ScreenLoadEvent && it.screenName == "welcome" })
    }
}
