/*
 * Checks the hero at the top of a network hub page, opened in LunaModalActivity for a user whose
 * session carries a TV provider. networkHero launches the splash to get a session and replaces it
 * with a copy that has providerId set. It then registers an impression tracker, starts the modal
 * on the requested route and waits until the page has two rows, the first being the hero. The
 * second test writes a page file without the logo entry into the server's data directory to reach
 * the title fallback.
 */
package com.veltavo.tve.ui.components.views.component.hero

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.tv.presentation.LunaModalActivity
import com.veltavo.tve.Host
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.Tracker
import com.veltavo.tve.eventtracker.impression.model.ImpressionEvent
import com.veltavo.tve.presentation.LunaModalActivity as ModalPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HeroTertiaryCardViewTest {
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()
    private val impressions = mutableListOf<ImpressionEvent>()

    @After
    fun tearDown() = Host.stop(server)

    /** The network hub page at the route, for a user signed in with a TV provider. */
    private fun networkHero(route: String): HeroTertiaryCardView {
        val splash = Host.launchSplash(server).get()
        val sessions = GlobalContext.get().get<LunaClient>().sessionManager
        Host.runUntil { sessions.session != null }
        // The provider is set on the session before the page loads, and the hero later shows that
        // provider's name.
        sessions.setSession(sessions.session!!.copy(providerId = "comcast"))
        GlobalContext.get().get<EventTracker>().addTracker(object : Tracker {
            override fun track(event: Any) {
                if (event is ImpressionEvent) impressions.add(event)
            }
        }, "test")
        // The route picks the page file. The second test points it at the page written just
        // before.
        val request = TemplateRequest(route, "travel", isModal = true)
        // The intent comes from the app's own LunaModalActivity helper, imported as ModalPage,
        // with the splash activity as its context.
        val modal = Robolectric.buildActivity(LunaModalActivity::class.java, ModalPage.newIntent(LunaModalActivity::class.java, splash, request))
            .setup().get()
        val page = modal.supportFragmentManager.findFragmentById(R.id.lunaModalFragmentHolder) as LunaPageLoaderBaseFragment
        // The view may not be a RecyclerView yet, hence the nullable cast. The wait needs exactly
        // two rows, and the hero is the first.
        Host.runUntil { (page.view as? RecyclerView)?.childCount == 2 }
        return (page.view as RecyclerView).getChildAt(0) as HeroTertiaryCardView
    }

    private val HeroTertiaryCardView.title get() = findViewById<View>(R.id.networkHubTitleText)
    private val HeroTertiaryCardView.logo get() = findViewById<View>(R.id.networkHubLogoImage)

    @Test
    fun `a network hub's hero shows the network's logo, its hero image and the provider's name`() {
        val hero = networkHero("/networks/travel")
        // Exactly one impression is expected: the hero, with a null id, the network's title and
        // position 0.
        assertEquals(listOf(ImpressionEvent(null, "Travel Channel", 0)), impressions)
        // Logo and title exclude each other, so with a logo the title stays hidden.
        Host.runUntil { hero.logo.visibility == View.VISIBLE && hero.title.visibility == View.GONE }
        Host.runUntil { hero.findViewById<ImageView>(R.id.networkHubBannerImage).drawable != null }
        val providerName = hero.binding.modalProviderName
        assertTrue(providerName.isShown)
        assertEquals("comcast", providerName.text.toString())
        // The provider appears by name, and its logo stays hidden.
        assertFalse(hero.binding.modalProviderLogo.isShown)
    }

    @Test
    fun `without a logo the hero shows the network's title`() {
        val page = File(dataDir, "pages/travel.json")
        // Removing the logo entry from a copy of the travel page gives a page with no logo. The
        // text must match the file exactly.
        File(dataDir, "pages/nologo.json").writeText(page.readText().replace("{ \"kind\": \"logo\", \"url\": \"/images/card.png\" }, ", ""))
        val hero = networkHero("/networks/nologo")
        Host.runUntil { hero.title.visibility == View.VISIBLE }
        assertEquals("Travel Channel", (hero.title as TextView).text.toString())
        assertEquals(View.GONE, hero.logo.visibility)
    }
}
