/*
 * Shows SignInSuccessFragment as a dialog over a SplashActivity, with a SignInTarget registered as
 * its target fragment under request code 100, and checks what reaches that target. show adds the
 * target with commitNow, sets it on the dialog, shows the dialog under "success", and waits until
 * it is resumed. One test lets the main looper's clock run 3 s and expects a single RESULT_OK with
 * the dialog removed. The other sends back first and expects a single RESULT_CANCELED, with no
 * second result once the timer falls due.
 */
package com.veltavo.tve.presentation.fragments

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.veltavo.tve.Host
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.domain.usecases.UseCaseEvent
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInSuccessFragmentTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /** Stands where the provider sign-in screen waits for the success dialog's answer. */
    class SignInTarget : Fragment() {
        // Holds one (requestCode, resultCode) pair per delivery, in arrival order, so a result
        // sent twice appears twice.
        val results = ArrayList<Pair<Int, Int>>()

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // The data intent is ignored; only the codes are checked.
            results.add(requestCode to resultCode)
        }
    }

    private fun show(): Triple<SplashActivity, SignInTarget, SignInSuccessFragment> {
        val activity = Host.launchSplash(server).get()
        val target = SignInTarget()
        // commitNow adds the target to the activity's fragment manager immediately, so it is
        // already in that manager when the dialog is pointed at it and shown there.
        activity.supportFragmentManager.beginTransaction().add(target, "signIn").commitNow()
        val fragment = SignInSuccessFragment.create()
        @Suppress("DEPRECATION")
        fragment.setTargetFragment(target, 100)
        fragment.show(activity.supportFragmentManager, "success")
        Host.runUntil { fragment.isResumed }
        return Triple(activity, target, fragment)
    }

    @Test
    fun `sign-in success reports the sign-in and closes itself with OK after 3 s`() {
        val (activity, target, _) = show()
        val events = GlobalContext.get().get<DiscoveryEventTracker>().pendingEvents()
        assertTrue(events.contains(UseCaseEvent.SignedIn))
        assertTrue(events.any { it is BrowseEvent && it.screenName == "sign-in-success" })
        // No result may arrive before the timer runs out.
        assertEquals(emptyList<Pair<Int, Int>>(), target.results)

        // idleFor advances the main looper's clock by 3 s and runs the tasks that fall due,
        // including the dialog's timed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(100 to Activity.RESULT_OK), target.results)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("success"))
    }

    @Test
    fun `back closes sign-in success with CANCELED, and only once`() {
        val (_, target, fragment) = show()
        val window = fragment.dialog!!.window!!.decorView
        // A single ACTION_UP for the back key on the dialog window is enough to close it with
        // RESULT_CANCELED.
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf(100 to Activity.RESULT_CANCELED), target.results)
        // The timed close that falls due later sends nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(100 to Activity.RESULT_CANCELED), target.results)
    }
}
