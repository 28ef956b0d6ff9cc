/*
 * Opens the Help and About settings articles in LunaMainActivity on a television-sized landscape
 * configuration. show launches the main activity through Host.launchMain, opens the named settings
 * entry with openSettings, and returns that fragment's view. Help is expected to load its HTML
 * into the WebView and show the app version with no consents button. About is expected to hide the
 * version and show a consents button that opens the consent preference centre and tracks a consent
 * click.
 */
package com.veltavo.tve.presentation.fragments

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.travelchannel.watcher.R
import com.veltavo.tve.Host
import com.veltavo.tve.openSettings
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SettingsArticleFragmentTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun show(entry: String): View = Host.launchMain(server).openSettings(entry).requireView()

    @Test
    fun `the help article shows its HTML and the app version, without the consents button`() {
        val view = show("Help")
        // Robolectric's WebView does not render, so its shadow's record of the last
        // loadDataWithBaseURL call supplies the HTML; the assertion message prints that HTML if it
        // fails.
        val html = shadowOf(view.findViewById<WebView>(R.id.articleWebView)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<div class=\"help\"><p>Visit travelchannel.com/help or write to help@travelchannel.com.</p></div>"))
        // "Version 1.0" is the version name expected from the test build.
        assertEquals("Version 1.0", view.findViewById<TextView>(R.id.appVersionText).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.consentsButton).visibility)
    }

    @Test
    fun `the about article's consents button opens the preference centre and tracks the click`() {
        val view = show("About")
        assertEquals(View.GONE, view.findViewById<View>(R.id.appVersionText).visibility)
        val button = view.findViewById<Button>(R.id.consentsButton)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        // Idling the main looper runs the work posted by the click before the preference-centre
        // count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // preferenceCentresShown counts how often the preference centre was requested, so 1 means
        // exactly one request.
        assertEquals(1, (GlobalContext.get().get<OneTrustConsentsManager>() as OneTrustStandIn).preferenceCentresShown)
        // single() requires exactly one pending ClickEvent; the data-class equality below then
        // checks every field of that event.
        val click = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents().filterIsInstance<ClickEvent>().single()
        assertEquals(ClickEvent("cmp", targetText = "Privacy settings", componentStyle = "cmp-light", pageSection = "about",
            sectionElement = "Privacy settings", isConsentClick = true), click)
    }
}
