package com.veltavo.luna.tv.presentation

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.veltavo.luna.features.LunaNavigationFeature
import com.veltavo.luna.features.navigation.NavBarFocusListener
import com.veltavo.luna.features.navigation.NavBarFocusState
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.tv.R
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class LunaMainActivityTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun mainScreen(): LunaMainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("tve_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("first_launch_done", true).commit()
        val splash = Host.launchSplash(server).get()
        Host.runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(LunaMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    private fun LunaMainActivity.page() =
        supportFragmentManager.findFragmentById(R.id.contentContainer)!!.childFragmentManager.fragments.single() as LunaPageLoaderBaseFragment

    @Test
    fun `the main screen's side nav comes from the config and opens each item's page`() {
        val activity = mainScreen()
        val sideNav = activity.findViewById<ViewGroup>(R.id.sideNavContainer)!!
        assertEquals(listOf("Home", "Shows", "Search"), sideNav.children.map { it.findViewById<TextView>(R.id.navTitle).text.toString() }.toList())
        assertTrue(sideNav.getChildAt(0).isSelected)
        Host.runUntil { activity.page().page != null }
        assertEquals("/home", activity.page().route)

        val shows = sideNav.getChildAt(1)
        shows.requestFocus()
        assertEquals(NavBarFocusState.Focused, GlobalContext.get().get<LunaNavigationFeature>().navBarFocusState.value)
        assertTrue(GlobalContext.get().get<NavBarFocusListener>().isNavBarFocused)

        shows.performClick()
        assertTrue(shows.isSelected)
        Host.runUntil { activity.page().page != null }
        assertEquals("/shows", activity.page().route)
        assertEquals(2, server.pagesServed.get())
    }
}
