/*
 * Drives LunaMainActivity under Robolectric against a stub server and inspects the real view tree.
 * The first test checks the side nav built from config, the selection and focus handoff between
 * the nav and the page rows, and switching pages. The second test follows a card click into
 * LunaModalActivity and an episode click into PlayerModalActivity, where playback sends an ad
 * impression beacon. The helpers find the current page fragment inside the content container and
 * wait for RecyclerView rows to be laid out before reading them.
 */
package com.veltavo.luna.tv.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.features.LunaNavigationFeature
import com.veltavo.luna.features.navigation.NavBarFocusListener
import com.veltavo.luna.features.navigation.NavBarFocusState
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.tv.R
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.views.contentgrid.PosterSecondaryContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.StandardContentGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class LunaMainActivityTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Launches the main screen through Host, pointed at this test's stub server.
     */
    private fun mainScreen(): LunaMainActivity = Host.launchMain(server)

    private fun LunaMainActivity.page() =
        supportFragmentManager.findFragmentById(R.id.contentContainer)!!.childFragmentManager.fragments.single() as LunaPageLoaderBaseFragment

    /**
     * Waits until the page's RecyclerView has laid out at least index + 1 rows, because rows
     * appear only after the page loads.
     */
    private fun LunaMainActivity.row(index: Int = 0): View {
        val rows = page().view as RecyclerView
        Host.runUntil { rows.childCount > index }
        return rows.getChildAt(index)
    }

    /**
     * Collects the text of every TextView under the view, in traversal order; for a content row
     * this is the title followed by the card titles.
     */
    private fun View.texts() = (this as ViewGroup).descendants.filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun `the main screen's side nav comes from the config and opens each item's page`() {
        val activity = mainScreen()
        val sideNav = activity.findViewById<ViewGroup>(R.id.sideNavContainer)!!
        // Each nav entry's title is read from its navTitle view, in the order of the container's
        // children.
        assertEquals(listOf("Home", "Shows", "Search", "Settings"), sideNav.children.map { it.findViewById<TextView>(R.id.navTitle).text.toString() }.toList())
        // The first entry, Home, starts selected before any page has loaded.
        assertTrue(sideNav.getChildAt(0).isSelected)
        // Waits for the page data to arrive, since route and rows are checked only after that.
        Host.runUntil { activity.page().page != null }
        assertEquals("/home", activity.page().route)
        val featured = activity.row(1) as StandardContentGridView
        assertEquals(listOf("Featured", "Paris Eats", "Desert Roads"), featured.texts())
        // The focus starts on the nav, not on the content rows.
        assertTrue(sideNav.getChildAt(0).hasFocus())
        assertFalse(featured.hasFocus())

        // Right of the nav lies the hero carousel's edge, which on its first page hands the focus back.
        sideNav.getChildAt(0).focusSearch(View.FOCUS_RIGHT).requestFocus()
        assertTrue(sideNav.getChildAt(0).hasFocus())
        activity.row(0).findViewById<View>(com.travelchannel.watcher.R.id.cta_button).requestFocus()
        assertTrue(activity.row(0).hasFocus())
        // Leaving the nav is reported asynchronously, so the test waits for the listener before it
        // reads the feature's state.
        Host.runUntil { !GlobalContext.get().get<NavBarFocusListener>().isNavBarFocused }
        assertEquals(NavBarFocusState.Unfocused, GlobalContext.get().get<LunaNavigationFeature>().navBarFocusState.value)

        val shows = sideNav.getChildAt(1)
        // Focusing a nav entry sets the feature state to Focused and the listener flag to true at
        // once, with no wait.
        shows.requestFocus()
        assertEquals(NavBarFocusState.Focused, GlobalContext.get().get<LunaNavigationFeature>().navBarFocusState.value)
        assertTrue(GlobalContext.get().get<NavBarFocusListener>().isNavBarFocused)

        shows.performClick()
        assertTrue(shows.isSelected)
        Host.runUntil { activity.page().page != null }
        assertEquals("/shows", activity.page().route)
        // Two pages served: /home at launch and /shows after the click.
        assertEquals(2, server.pagesServed.get())
        val allShows = activity.row(2) as PosterSecondaryContentGridView
        assertEquals(listOf("All Shows", "Paris Eats", "Island Hopping"), allShows.texts())
        // The poster grid on the shows page lays out its items in 5 columns.
        assertEquals(5, (allShows.findViewById<RecyclerView>(com.travelchannel.watcher.R.id.gridItems).layoutManager as GridLayoutManager).spanCount)
        assertFalse(allShows.hasFocus())
        // After the page switch the focus stays on the nav entry that was clicked.
        assertTrue(shows.hasFocus())
    }

    @Test
    fun `a card's click opens its item's page as a modal page, where a video card plays its video with its ad`() {
        val activity = mainScreen()
        val cards = activity.row(1).findViewById<RecyclerView>(com.travelchannel.watcher.R.id.gridItems)
        // Waits until the featured row's grid has both cards laid out before clicking the first
        // one.
        Host.runUntil { cards.childCount == 2 }
        cards.getChildAt(0).performClick()

        // Robolectric records the started activity instead of launching it, so the test builds
        // LunaModalActivity itself from the recorded intent.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(LunaModalActivity::class.java.name, opened.component!!.className)
        val modal = Robolectric.buildActivity(LunaModalActivity::class.java, opened).setup().get()
        val page = modal.supportFragmentManager.findFragmentById(com.travelchannel.watcher.R.id.lunaModalFragmentHolder)
            as LunaPageLoaderBaseFragment
        Host.runUntil { page.page != null }
        assertEquals("/shows/paris-eats", page.route)
        Host.runUntil { (page.view as RecyclerView).childCount == 2 }
        val episodes = (page.view as RecyclerView).getChildAt(0)
        assertEquals(listOf("Episodes", "Montmartre Mornings", "Harbour Lights"), episodes.texts())

        val episodeCards = episodes.findViewById<RecyclerView>(com.travelchannel.watcher.R.id.gridItems)
        Host.runUntil { episodeCards.childCount == 2 }
        // The second episode card is a video card; its click starts PlayerModalActivity, whose
        // intent is built into a running activity the same way.
        episodeCards.getChildAt(1).performClick()
        val played = shadowOf(modal).nextStartedActivity
        assertEquals(PlayerModalActivity::class.java.name, played.component!!.className)
        Robolectric.buildActivity(PlayerModalActivity::class.java, played).setup()
        // Polls every 20 ms until the player's ad reports its beacon.
        Host.runUntil(stepMillis = 20) { server.beacons.isNotEmpty() }
        assertEquals("v-103", server.playbackRequests.single().first)
        // One playback request for v-103, and exactly one beacon, the impression of ad-1.
        assertEquals(listOf("/beacons/impression?ad=ad-1"), server.beacons.toList())
    }
}
