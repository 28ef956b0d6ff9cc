package com.veltavo.tve.presentation.fragments

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.travelchannel.watcher.R
import com.veltavo.tve.Host
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.onetrust.consents.OneTrustConsentsManager
import onetrust.OneTrustStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class SettingsArticleFragmentTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun show(alias: String): View {
        val activity = Host.launchSplash(server).get()
        val fragment = SettingsArticleFragment().apply {
            arguments = bundleOf(
                "settings_alias" to alias,
                "settings_article" to "[ArticleBodyRichText(richTextHtml=<p>Need help?</p>)]",
            )
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun `the help article shows its HTML and the app version, without the consents button`() {
        val view = show("help")
        val html = shadowOf(view.findViewById<WebView>(R.id.articleWebView)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<div class=\"help\"><p>Need help?</p></div>"))
        assertEquals("Version 1.0", view.findViewById<TextView>(R.id.appVersionText).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.consentsButton).visibility)
    }

    @Test
    fun `the about article's consents button opens the preference centre and tracks the click`() {
        val view = show("about")
        assertEquals(View.GONE, view.findViewById<View>(R.id.appVersionText).visibility)
        val button = view.findViewById<Button>(R.id.consentsButton)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, (GlobalContext.get().get<OneTrustConsentsManager>() as OneTrustStandIn).preferenceCentresShown)
        val click = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents().filterIsInstance<ClickEvent>().single()
        assertEquals(ClickEvent("cmp", targetText = "Privacy settings", componentStyle = "cmp-light", pageSection = "about",
            sectionElement = "Privacy settings", isConsentClick = true), click)
    }
}
