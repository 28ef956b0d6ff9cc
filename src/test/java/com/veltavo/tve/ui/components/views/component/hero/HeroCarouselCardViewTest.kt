/*
 * Checks the home page's hero carousel on the main screen of a returning user, served from a data
 * directory that a test can edit first. hero launches the main activity, adds a tracker that keeps
 * only ImpressionEvents, and waits for the page's RecyclerView to fill. It takes the first child
 * of that view as the carousel. Pages are found by their title text. openedRoute reads the
 * TemplateRequest url from the next activity the main activity started. The tests cover rotation
 * with impressions, D-pad paging, and what a card's button opens for plain, live and lapsed-link
 * items.
 */
package com.veltavo.tve.ui.components.views.component.hero

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.features.LoginFeature
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.tv.presentation.LunaMainActivity
import com.veltavo.luna.tv.presentation.PlayerModalActivity
import com.veltavo.tve.Host
import com.veltavo.tve.data.repositories.SplashScreenRepository
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.Tracker
import com.veltavo.tve.eventtracker.impression.model.ImpressionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.SignInStandIn
import stubserver.ApiStubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HeroCarouselCardViewTest {
    /**
     * The server serves from this directory, which the first test edits before launch.
     */
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()
    private val impressions = mutableListOf<ImpressionEvent>()

    @After
    fun tearDown() = Host.stop(server)

    /** The main screen of a returning user, with the home page's hero carousel. */
    private fun hero(): Pair<LunaMainActivity, HeroCarouselCardView> {
        // The tracker is registered from launchMain's block, and it keeps only impressions.
        val main = Host.launchMain(server) {
            GlobalContext.get().get<EventTracker>().addTracker(object : Tracker {
                override fun track(event: Any) {
                    if (event is ImpressionEvent) impressions.add(event)
                }
            }, "test")
        }
        // The home page is the single child fragment of the fragment in contentContainer.
        val page = main.supportFragmentManager.findFragmentById(R.id.contentContainer)!!
            .childFragmentManager.fragments.single() as LunaPageLoaderBaseFragment
        // The carousel is taken as the first row once the RecyclerView has any child.
        Host.runUntil { (page.view as RecyclerView).childCount > 0 }
        return main to (page.view as RecyclerView).getChildAt(0) as HeroCarouselCardView
    }

    private val HeroCarouselCardView.pager get() = findViewById<ViewPager>(R.id.viewPager)

    private fun HeroCarouselCardView.page(title: String) =
        pager.children.first { it.findViewById<TextView>(com.comscore.R.id.title).text == title }

    private fun openedRoute(main: LunaMainActivity): String? =
        shadowOf(main).nextStartedActivity
            ?.getParcelableExtra<TemplateRequest>("LunaModalActivity.PAGE_LOAD_REQUEST")?.url

    @Test
    fun `the carousel shows a page per item, rotates by itself at the configured interval and tracks each page shown`() {
        val config = File(dataDir, "config.json")
        // The edit is made before hero() launches. It cuts the rotation interval from 8 to 1
        // second so the waits below finish quickly. The text must match the file exactly, or
        // nothing changes.
        config.writeText(config.readText().replace("\"rotationTimeIntervalInSeconds\": 8", "\"rotationTimeIntervalInSeconds\": 1"))
        val (_, hero) = hero()
        assertEquals(2, hero.pager.adapter!!.count)
        assertEquals(2, hero.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // Only the live item, Desert Roads, shows its live badge.
        assertFalse(hero.page("Paris Eats").findViewById<View>(R.id.liveBadge).isShown)
        assertTrue(hero.page("Desert Roads").findViewById<View>(R.id.liveBadge).isShown)

        // Waiting for page 1 and then page 0 shows that the rotation wraps after the last page.
        Host.runUntil { hero.pager.currentItem == 1 }
        Host.runUntil { hero.pager.currentItem == 0 }
        // There is one impression per page shown, as item id and position: 301 at 0, 302 at 1,
        // then 301 at 0 again after the wrap.
        assertEquals(listOf("301" to 0, "302" to 1, "301" to 0), impressions.map { it.itemId to it.position })
    }

    @Test
    fun `the D-pad at the edges pages the carousel and stops its rotation, and the first page's left edge leads to the side nav`() {
        val (main, hero) = hero()
        // Focusing the advance view moves to the next page, returns focus to the pager and turns
        // auto-rotation off in SplashScreenRepository.
        hero.findViewById<View>(R.id.advanceView).requestFocus()
        assertEquals(1, hero.pager.currentItem)
        assertTrue(hero.pager.hasFocus())
        assertFalse(GlobalContext.get().get<SplashScreenRepository>().shouldAutoRotate())

        // The nav view pages back first. Asked again on page 0, it sends focus to the side nav's
        // first entry.
        hero.findViewById<View>(R.id.navView).requestFocus()
        assertEquals(0, hero.pager.currentItem)
        hero.findViewById<View>(R.id.navView).requestFocus()
        assertTrue(main.findViewById<ViewGroup>(R.id.sideNavContainer).getChildAt(0).hasFocus())
    }

    @Test
    fun `a page's click opens its item, a live item plays after it first asks a signed-out user to sign in, and a lapsed link stops it`() {
        val (main, hero) = hero()
        // A plain item's button opens its show route and makes no sign-in request.
        hero.page("Paris Eats").findViewById<View>(R.id.cta_button).performClick()
        assertEquals("/shows/paris-eats", openedRoute(main))
        val signIn = GlobalContext.get().get<LoginFeature.Handler>() as SignInStandIn
        assertEquals(0, signIn.requests)

        val live = hero.page("Desert Roads").findViewById<View>(R.id.cta_button)
        // A live item first makes one sign-in request, then starts PlayerModalActivity with the
        // item's video id.
        live.performClick()
        assertEquals(1, signIn.requests)
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerModalActivity::class.java.name, player.component!!.className)
        assertEquals("v-102", player.getStringExtra("videoId"))

        val sessions = GlobalContext.get().get<LunaClient>().sessionManager
        // With the provider link marked expired, the next click neither asks for sign-in nor opens
        // a page. It shows the session-expiry toast instead.
        sessions.setSession(sessions.session!!.copy(providerId = "comcast", linkExpired = true))
        live.performClick()
        assertEquals(1, signIn.requests)
        assertNull(openedRoute(main))
        val toast = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(toast.isShowing)
        assertEquals(
            main.getString(R.string.session_expiry_toast_message),
            toast.contentView.findViewById<TextView>(R.id.startToastMessage).text.toString(),
        )
    }
}
