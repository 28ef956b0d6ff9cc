/*
 * Opens LunaModalActivity under Robolectric on top of a splash screen and checks how it loads,
 * shows, reloads and closes pages served by a stub server. The server reads files from a private
 * copy of the stub data, which lets one test edit a page file on disk and check that a page shown
 * again picks up the change. openModalScreen waits for the splash to create a Luna session and
 * then for the modal's page data, so each test starts with a loaded page.
 */
package com.veltavo.luna.tv.presentation

import android.widget.TextView
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.views.tabbed.page.TabbedPageView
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
import org.robolectric.android.controller.ActivityController
import stubserver.ApiStubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LunaModalActivityTest {
    /**
     * Kept as a field so a test can rewrite files in this copy while the server is serving it.
     */
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()

    @After
    fun tearDown() = Host.stop(server)

    private fun openModal(request: TemplateRequest) = openModalScreen(request).get()

    private fun openModalScreen(request: TemplateRequest): ActivityController<LunaModalActivity> {
        val splash = Host.launchSplash(server).get()
        // A modal page opens in a started app: its page request needs the session the splash makes.
        Host.runUntil { GlobalContext.get().get<LunaClient>().sessionManager.session != null }
        // Builds the modal's intent through the ModalPage alias, with the splash as the starting
        // context and the request describing the page.
        val intent = ModalPage.newIntent(LunaModalActivity::class.java, splash, request)
        val modal = Robolectric.buildActivity(LunaModalActivity::class.java, intent).setup()
        // Returns only once the page data has arrived, so the tests can read route and rows
        // straight away.
        Host.runUntil { modal.get().page().page != null }
        return modal
    }

    /**
     * The page loader fragment is found in lunaModalFragmentHolder; the cast fails if another
     * fragment sits there.
     */
    private fun LunaModalActivity.page() =
        supportFragmentManager.findFragmentById(R.id.lunaModalFragmentHolder) as LunaPageLoaderBaseFragment

    @Test
    fun `a modal page loads its request's page and the toolbar's back closes it`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        assertEquals("/shows", modal.page().route)
        // Exactly one page request was served for opening the modal.
        assertEquals(1, server.pagesServed.get())
        assertFalse(modal.isFinishing)
        val toolbar = modal.attachedToolbar()!!
        // The toolbar's first child acts as its back control; clicking it finishes the modal.
        toolbar.getChildAt(0).performClick()
        assertTrue(modal.isFinishing)
    }

    @Test
    fun `a tabbed page focuses its first tab's row, and a tab's click focuses that tab's row`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        val rows = modal.page().view as RecyclerView
        // The shows page has three rows: the tab bar first, then one row for each tab.
        Host.runUntil { rows.childCount == 3 }
        val tabs = rows.getChildAt(0) as TabbedPageView
        assertEquals(listOf("Popular", "All"), tabs.children.map { (it as TextView).text.toString() }.toList())
        // Focus moves to the first tab's row asynchronously, so the test waits for it.
        Host.runUntil { rows.getChildAt(1).hasFocus() }

        tabs.getChildAt(1).performClick()
        // The click moves focus to the second tab's row at once, and only the clicked tab is
        // selected.
        assertTrue(rows.getChildAt(2).hasFocus())
        assertEquals(listOf(false, true), tabs.children.map { it.isSelected }.toList())
    }

    @Test
    fun `a page that shows again is reloaded, and its rows show their components' new items`() {
        val modal = openModalScreen(TemplateRequest("/shows", "shows", isModal = true))
        val rows = modal.get().page().view as RecyclerView
        Host.runUntil { rows.childCount == 3 }
        val popular = rows.getChildAt(1) as ViewGroup
        assertTrue("Paris Eats" in popular.texts())

        val shows = File(dataDir, "pages/shows.json")
        // Changes the first occurrence of the title in the served page file, so that the next
        // request for the page returns the new text.
        shows.writeText(shows.readText().replaceFirst("\"Paris Eats\"", "\"Paris Eats Again\""))
        // Pausing and resuming the activity makes the page show again, which triggers the reload.
        modal.pause().resume()
        Host.runUntil { "Paris Eats Again" in popular.texts() }
        // The reload is a second page request.
        assertEquals(2, server.pagesServed.get())
        // The row view at position 1 is the same object as before the reload; only its items
        // change.
        assertEquals(popular, rows.getChildAt(1))
    }

    private fun ViewGroup.texts() = descendants.filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun `a modal page closes when it opens a non-modal page, and stays for another modal one`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        // Opening another modal page leaves this modal running.
        modal.startActivity(ModalPage.newIntent(LunaModalActivity::class.java, modal, TemplateRequest("/search", "search", isModal = true)))
        assertFalse(modal.isFinishing)
        // A request without isModal is non-modal, so starting it finishes this modal.
        modal.startActivity(ModalPage.newIntent(LunaModalActivity::class.java, modal, TemplateRequest("/home", "home")))
        assertTrue(modal.isFinishing)
    }
}
