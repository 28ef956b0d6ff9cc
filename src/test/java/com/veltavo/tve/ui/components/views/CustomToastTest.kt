/*
 * Drives the toast the splash shows when a TV provider link succeeds, using the real splash
 * activity launched against a stub server. Setting EclManager's authState and tvProviderLinkState
 * together raises the toast, which is read back as Robolectric's latest popup window. The test
 * then checks that the toast hides after main-looper time passes. It also checks that destroying
 * the activity hides a second toast and clears ToastManager.currentToast.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.travelchannel.watcher.R
import com.veltavo.tve.Host
import com.veltavo.tve.ecl.EclManager
import com.veltavo.tve.ecl.EclState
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
import stubserver.ApiStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomToastTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `the splash's toast shows, dismisses itself, and is cancelled with its activity`() {
        // A returning user: the splash stays up, on its way to the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("tve_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("first_launch_done", true).commit()
        // The launch comes only after the commit, so the returning-user flag is already stored.
        val controller = Host.launchSplash(server)
        val eclManager = GlobalContext.get().get<EclManager>()
        // Sets both fields on each call. The same lambda raises the first toast and the second.
        val linked = {
            eclManager.authState = EclState.Linked("comcast")
            eclManager.tvProviderLinkState.value = "comcast"
        }

        linked()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val message = popup.contentView.findViewById<TextView>(R.id.startToastMessage)
        assertEquals(controller.get().getString(R.string.successful_tv_provider_link), message.text.toString())
        // Four seconds of main-looper time must be enough for the toast to dismiss itself with no
        // other input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(popup.isShowing)

        linked()
        val second = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(second.isShowing)
        // Walking the activity through pause, stop and destroy must hide the showing toast and
        // leave no current toast.
        controller.pause().stop().destroy()
        assertFalse(second.isShowing)
        assertNull(ToastManager.currentToast)
    }
}
