/*
 * Shows AlertFragment as a dialog over a SplashActivity and checks its texts, its back and exit
 * handling, and how focus follows the accessibility service. show launches the splash, waits until
 * GetConfigUseCase has a config, shows the alert under the tag "alert", and waits until it is
 * resumed, so binding and dialog are ready when a test starts. JUnit builds a new instance for
 * each test method, so each test gets its own server, which tearDown stops. Tracked events are
 * read back from DiscoveryEventTracker.pendingEvents().
 */
package com.veltavo.tve.presentation.fragments

import android.view.KeyEvent
import android.view.accessibility.AccessibilityManager
import android.view.View
import com.travelchannel.watcher.R
import com.veltavo.tve.Host
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.presentation.activities.SplashActivity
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
class AlertFragmentTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun show(params: AlertFragment.AlertFragmentParams): Pair<SplashActivity, AlertFragment> {
        val activity = Host.launchSplash(server).get()
        // The alert is shown only once the config is loaded, so it never builds its views while
        // the config is still missing.
        Host.runUntil { GlobalContext.get().get<GetConfigUseCase>().getConfig() != null }
        val fragment = AlertFragment.newInstance(params)
        fragment.show(activity.supportFragmentManager, "alert")
        // Waiting for the resumed state ensures the dialog window and the view binding exist
        // before any test touches them.
        Host.runUntil { fragment.isResumed }
        return activity to fragment
    }

    /**
     * Sends one key event of the given action for the back key; the boolean saying whether it was
     * handled is ignored.
     */
    private fun back(view: View, action: Int) = view.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))

    @Test
    fun `the alert shows its texts, and its button dismisses it with the back click tracked`() {
        // linkMessage fills the title, infoMessage fills msg, and infoErrorCode is formatted into
        // the code line, so 10001 becomes "Error code: 10001".
        val (activity, fragment) = show(AlertFragment.AlertFragmentParams(
            linkMessage = R.string.splash_error_message, infoMessage = R.string.retry, infoErrorCode = 10001))
        with(fragment.binding) {
            assertEquals(activity.getString(R.string.splash_error_message), title.text.toString())
            assertEquals("Try Again", msg.text.toString())
            assertEquals("Error code: 10001", code.text.toString())
            assertEquals(View.VISIBLE, code.visibility)
            assertEquals("www.travelchannel.com/help", help.text.toString())
            backBtn.performClick()
        }
        // Dismissing removes the fragment asynchronously, so the test waits until the "alert" tag
        // no longer resolves before reading events.
        Host.runUntil { activity.supportFragmentManager.findFragmentByTag("alert") == null }
        val events = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()
        assertTrue(events.any { it is BrowseEvent && it.screenName == "player-error-page" })
        assertTrue(events.contains(ClickEvent("back-button", true)))
    }

    @Test
    fun `without a link message or code, back from a deep link's alert finishes the activity`() {
        // With no linkMessage the title is empty, and with no infoMessage msg is gone. The code
        // line is also expected to be hidden even though infoErrorCode is 5, unlike the 10001 case
        // above.
        val (activity, fragment) = show(AlertFragment.AlertFragmentParams(fromDeeplink = true, infoErrorCode = 5))
        assertEquals("", fragment.binding.title.text.toString())
        assertEquals(View.GONE, fragment.binding.msg.visibility)
        assertEquals(View.GONE, fragment.binding.code.visibility)
        // Focus is placed on the back button so that the key events sent to the dialog's decor
        // view have a focused target.
        fragment.binding.backBtn.requestFocus()
        val window = fragment.dialog!!.window!!.decorView
        // A full press, DOWN then UP, is sent to the dialog window; for an alert opened from a
        // deep link it is expected to finish the activity.
        back(window, KeyEvent.ACTION_DOWN)
        back(window, KeyEvent.ACTION_UP)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `back on the alert asks to exit, and exit closes the app`() {
        val (activity, fragment) = show(AlertFragment.AlertFragmentParams(linkMessage = R.string.retry))
        // Only ACTION_UP is sent, and only to the fragment's root view; this is expected to open
        // ExitConfirmationFragment rather than close the alert.
        back(fragment.binding.root, KeyEvent.ACTION_UP)
        Host.runUntil { activity.supportFragmentManager.fragments.any { it is ExitConfirmationFragment && it.isResumed } }
        // single() fails if zero or several confirmation fragments are present.
        val confirmation = activity.supportFragmentManager.fragments.filterIsInstance<ExitConfirmationFragment>().single()
        confirmation.requireView().findViewById<View>(R.id.positiveButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `the alert's texts take focus only while the accessibility service is on`() {
        val (activity, fragment) = show(AlertFragment.AlertFragmentParams(linkMessage = R.string.retry))
        assertEquals(false, fragment.binding.title.isFocusable)
        // The accessibility manager's shadow is switched on after the alert is shown, so the title
        // must become focusable in response to the change; runUntil polls for that.
        shadowOf(activity.getSystemService(AccessibilityManager::class.java)).setEnabled(true)
        Host.runUntil { fragment.binding.title.isFocusable }
    }
}
