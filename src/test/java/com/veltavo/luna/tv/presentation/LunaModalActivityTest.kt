package com.veltavo.luna.tv.presentation

import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class LunaModalActivityTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun openModal(request: TemplateRequest): LunaModalActivity {
        val splash = Host.launchSplash(server).get()
        val intent = ModalPage.newIntent(LunaModalActivity::class.java, splash, request)
        val modal = Robolectric.buildActivity(LunaModalActivity::class.java, intent).setup().get()
        Host.runUntil { modal.page().page != null }
        return modal
    }

    private fun LunaModalActivity.page() =
        supportFragmentManager.findFragmentById(R.id.lunaModalFragmentHolder) as LunaPageLoaderBaseFragment

    @Test
    fun `a modal page loads its request's page and the toolbar's back closes it`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        assertEquals("/shows", modal.page().route)
        assertEquals(1, server.pagesServed.get())
        assertFalse(modal.isFinishing)
        val toolbar = modal.attachedToolbar()!!
        toolbar.getChildAt(0).performClick()
        assertTrue(modal.isFinishing)
    }

    @Test
    fun `a tabbed page focuses its first tab's row, and a tab's click focuses that tab's row`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        val rows = modal.page().view as RecyclerView
        Host.runUntil { rows.childCount == 3 }
        val tabs = rows.getChildAt(0) as TabbedPageView
        assertEquals(listOf("Popular", "All"), tabs.children.map { (it as TextView).text.toString() }.toList())
        Host.runUntil { rows.getChildAt(1).hasFocus() }

        tabs.getChildAt(1).performClick()
        assertTrue(rows.getChildAt(2).hasFocus())
        assertEquals(listOf(false, true), tabs.children.map { it.isSelected }.toList())
    }

    @Test
    fun `a modal page closes when it opens a non-modal page, and stays for another modal one`() {
        val modal = openModal(TemplateRequest("/shows", "shows", isModal = true))
        modal.startActivity(ModalPage.newIntent(LunaModalActivity::class.java, modal, TemplateRequest("/search", "search", isModal = true)))
        assertFalse(modal.isFinishing)
        modal.startActivity(ModalPage.newIntent(LunaModalActivity::class.java, modal, TemplateRequest("/home", "home")))
        assertTrue(modal.isFinishing)
    }
}
