/*
 * Exercises the account and TV-provider settings screens opened in LunaMainActivity at television
 * size. Each test instance copies the stub data into dataDir and serves from that copy, so a test
 * can delete or edit a page without touching the data other tests use. The account tests check
 * link targets and tracking, the phone and email update preferences, and the error overlay with
 * its retry. The provider test follows a sign-in request, a provider appearing on the session, the
 * timed success dialog, and unlinking. links waits until the link list has laid out items and
 * returns them as TextViews in on-screen order.
 */
package com.veltavo.tve.presentation.fragments

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.luna.LunaClient
import com.veltavo.luna.features.LoginFeature
import com.veltavo.luna.presentation.debug.DebugActivity
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.tv.presentation.LunaMainActivity
import com.veltavo.tve.Host
import com.veltavo.tve.openSettings
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.presentation.activities.AboutActivity
import com.veltavo.tve.presentation.activities.MyListActivity
import com.veltavo.tve.presentation.activities.WebViewActivity
import com.veltavo.tve.presentation.viewmodel.AccountViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import signin.SignInStandIn
import stubserver.ApiStubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SettingsTest {
    /**
     * A fresh copy per instance; the failure test deletes pages/account.json from it and writes it
     * back later.
     */
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * A getter, so Koin is queried on each use, after Host.launchMain has started the app.
     */
    private val lunaClient get() = GlobalContext.get().get<LunaClient>()

    /**
     * children covers only the item views attached to the RecyclerView, not the adapter's whole
     * list; the tests depend on all five links being attached.
     */
    private fun Fragment.links(): List<TextView> {
        val list = requireView().findViewById<RecyclerView>(R.id.linkMenuList)
        Host.runUntil { list.childCount > 0 }
        // The cast throws if any item view is not a TextView.
        return list.children.map { it as TextView }.toList()
    }

    private fun events() = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()

    @Test
    fun `the account's links open My List, About, Debug, the web page and the notification settings`() {
        val activity = Host.launchMain(server)
        val account = activity.openSettings("Account") as AccountFragment
        val links = account.links()
        // The order matters, because the clicks below address the links by index 0 to 4.
        assertEquals(listOf("My List", "About", "Notifications", "Privacy Policy", "Debug"), links.map { it.text.toString() })
        assertEquals("Your Account", account.requireView().findViewById<TextView>(R.id.headerTitle).text.toString())
        assertTrue(account.requireView().findViewById<View>(R.id.saveEmailButton).isVisible)
        assertFalse(account.requireView().findViewById<View>(R.id.articleWebView).isVisible)
        assertTrue(events().contains(BrowseEvent("account", 0, 0)))

        // One shadow is reused; each nextStartedActivity call consumes the oldest started intent,
        // so every click must be followed by exactly one read.
        val started = shadowOf(activity)
        links[0].performClick()
        val myList = started.nextStartedActivity
        assertEquals(MyListActivity::class.java.name, myList.component!!.className)
        // The My List intent carries a TemplateRequest under "LunaModalActivity.PAGE_LOAD_REQUEST"
        // whose url is "/my-list".
        assertEquals("/my-list", myList.getParcelableExtra<TemplateRequest>("LunaModalActivity.PAGE_LOAD_REQUEST")!!.url)
        // The recorded intent is started by hand to check that its single page fragment loads a
        // page titled "My List" from the stub server.
        val myListPage = Robolectric.buildActivity(MyListActivity::class.java, myList).setup().get()
            .supportFragmentManager.fragments.single() as LunaPageLoaderBaseFragment
        Host.runUntil { myListPage.page != null }
        assertEquals("My List", myListPage.page!!.title)
        links[1].performClick()
        assertEquals(AboutActivity::class.java.name, started.nextStartedActivity.component!!.className)
        links[2].performClick()
        // Notifications opens the system's notification settings and also tracks a "notifications"
        // BrowseEvent.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.nextStartedActivity.action)
        assertTrue(events().contains(BrowseEvent("notifications", 0, 0)))
        links[3].performClick()
        val web = started.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The web link passes both the page url and "account" as the referring screen name.
        assertEquals("https://www.travelchannel.com/privacy", web.getStringExtra("url_extra"))
        assertEquals("account", web.getStringExtra("referringScreenName"))
        links[4].performClick()
        assertEquals(DebugActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun `updates by text are saved at once, by email only after a TV provider sign-in`() {
        val activity = Host.launchMain(server)
        val account = activity.openSettings("Account") as AccountFragment
        // Called only for its wait, so that the account screen has loaded before the save buttons
        // are tapped.
        account.links()
        val preferences = GlobalContext.get().get<android.content.SharedPreferences>()

        account.requireView().findViewById<View>(R.id.savePhoneButton).performClick()
        // Updates by text are saved to the preferences on the first tap.
        assertTrue(preferences.getBoolean(AccountViewModel.KEY_PHONE_UPDATES, false))

        account.requireView().findViewById<View>(R.id.saveEmailButton).performClick()
        // Without a linked provider, the email tap saves nothing; it sends one sign-in request and
        // leaves a pending save.
        assertFalse(preferences.getBoolean(AccountViewModel.KEY_EMAIL_UPDATES, false))
        assertEquals(1, (GlobalContext.get().get<LoginFeature.Handler>() as SignInStandIn).requests)
        assertTrue(account.viewModel.isSaveEmailPending())

        // The sign-in service links a provider; the account screen, shown again, saves the email.
        lunaClient.sessionManager.setSession(lunaClient.sessionManager.session!!.copy(providerId = "acme"))
        // Detaching and attaching with commitNow rebuilds the view synchronously; showing the
        // screen again is expected to carry out the pending email save, so the assertions need no
        // wait.
        account.parentFragmentManager.beginTransaction().detach(account).commitNow()
        account.parentFragmentManager.beginTransaction().attach(account).commitNow()
        assertTrue(preferences.getBoolean(AccountViewModel.KEY_EMAIL_UPDATES, false))
        assertFalse(account.viewModel.isSaveEmailPending())
    }

    @Test
    fun `an account page that fails to load shows the error overlay, and its retry loads the page`() {
        val page = File(dataDir, "pages/account.json")
        val saved = page.readText()
        // Deleting the page from the copied data makes the server answer the account page with
        // HTTP 404, as the overlay message asserts.
        page.delete()
        val activity = Host.launchMain(server)
        val account = activity.openSettings("Account") as AccountFragment
        val overlay = account.requireView().findViewById<ViewGroup>(R.id.errorOverlayContainer)
        // The overlay container gains exactly one child when the error is shown.
        Host.runUntil { overlay.childCount == 1 }
        assertTrue(overlay.findViewById<TextView>(R.id.errorMessage).text.contains("HTTP 404"))
        val error = events().filterIsInstance<ErrorPayload>().single()
        // An ErrorPayload is tracked with the actions "Close" and "Try Again", in that order.
        assertEquals(listOf("Close", "Try Again"), error.ctas!!.map { it.type })

        // The page is restored before the retry, so the reload succeeds, lists five links and
        // empties the overlay.
        page.writeText(saved)
        overlay.findViewById<View>(R.id.errorRetryButton).performClick()
        assertEquals(5, account.links().size)
        assertEquals(0, overlay.childCount)
    }

    @Test
    fun `the TV provider's sign-in ends in the success dialog, and unlinking signs the provider out`() {
        val activity = Host.launchMain(server)
        val provider = activity.openSettings("TV Provider") as TVProviderFragment
        val view = provider.requireView()
        assertEquals("No TV provider is linked.", view.findViewById<TextView>(R.id.providerStatusText).text.toString())
        assertEquals(
            "To sign in, visit travelchannel.com/link, watch.travelchannel.com/activate",
            view.findViewById<TextView>(R.id.signInDomainsText).text.toString(),
        )

        view.findViewById<View>(R.id.linkProviderButton).performClick()
        assertEquals(1, (GlobalContext.get().get<LoginFeature.Handler>() as SignInStandIn).requests)
        // Back with no provider linked, the screen stays as it was.
        provider.onPause()
        provider.onResume()
        Host.runUntil { true }
        // With still no provider on the session, coming back adds no "sign_in_success" dialog.
        assertEquals(null, provider.parentFragmentManager.findFragmentByTag("sign_in_success"))
        // The sign-in service links a provider while the user is away; back on the screen, it says so.
        lunaClient.sessionManager.setSession(lunaClient.sessionManager.session!!.copy(providerId = "acme"))
        provider.onPause()
        provider.onResume()
        // Once the session has a provider, coming back is expected to show the success dialog
        // under "sign_in_success".
        Host.runUntil { provider.parentFragmentManager.findFragmentByTag("sign_in_success")?.isResumed == true }
        val success = provider.parentFragmentManager.findFragmentByTag("sign_in_success")!!
        // Advancing the main looper by 3 s lets the dialog's timed close run, and the test then
        // waits for the dialog to be removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        Host.runUntil { !success.isAdded }
        // The status names the session's providerId, and the link button is hidden.
        assertEquals("Signed in with acme", view.findViewById<TextView>(R.id.providerStatusText).text.toString())
        assertFalse(view.findViewById<View>(R.id.linkProviderButton).isVisible)

        // Unlinking clears providerId on the session and puts the screen back in its unlinked
        // state.
        view.findViewById<View>(R.id.unlinkProviderButton).performClick()
        assertEquals(null, lunaClient.sessionManager.session!!.providerId)
        assertEquals("No TV provider is linked.", view.findViewById<TextView>(R.id.providerStatusText).text.toString())
        assertTrue(view.findViewById<View>(R.id.linkProviderButton).isVisible)
    }
}
