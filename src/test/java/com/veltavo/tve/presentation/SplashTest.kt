/*
 * Runs SplashActivity under Robolectric against an ApiStubServer and checks where the splash
 * leads. Each test starts its server through launch, which stores it in server so that tearDown
 * can hand it to Host.stop after the test. The first test sets the first-launch flag, waits for
 * the splash to start another activity, then checks the session and the started screen. The second
 * test serves a data directory whose api.json lists nothing and expects the splash's error views
 * instead of the progress bar.
 */
package com.veltavo.tve.presentation

import com.veltavo.luna.tv.presentation.LunaMainActivity
import android.content.Context
import android.view.View
import com.travelchannel.watcher.R
import com.veltavo.luna.SessionManager
import com.veltavo.tve.Host
import com.veltavo.tve.presentation.activities.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import java.io.File
import java.nio.file.Files
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Stays null until a test calls launch; tearDown passes whatever it holds to Host.stop.
     */
    private var server: ApiStubServer? = null

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Opens the same private preferences file in which the tests set the first-launch flag and
     * read the saved device id.
     */
    private fun preferences() =
        RuntimeEnvironment.getApplication().getSharedPreferences("tve_preferences", Context.MODE_PRIVATE)

    private fun launch(dataDir: File = File("stubs/stubserver/data")): SplashActivity {
        // also stores the server before launchSplash runs, so tearDown still reaches it if the
        // launch or get() throws.
        return Host.launchSplash(ApiStubServer(dataDir).start().also { server = it }).get()
    }

    @Test
    fun `a returning user goes from the splash to the main screen`() {
        // commit() writes synchronously, so the flag is stored before the splash starts; with it
        // set, the splash is expected to go to the main screen rather than to onboarding.
        preferences().edit().putBoolean("first_launch_done", true).commit()
        val activity = launch()

        // peekNextStartedActivity does not consume the intent, so nextStartedActivity below still
        // returns the same one.
        Host.runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(1, server!!.sessionCount)
        // The session was made with the device id that the app saved.
        val savedId = preferences().getString("device_id", null)!!
        // The expected userId is the name-based UUID of the saved id's bytes, and toByteArray uses
        // UTF-8; a null session fails the comparison.
        assertEquals(
            UUID.nameUUIDFromBytes(savedId.toByteArray()).toString(),
            GlobalContext.get().get<SessionManager>().session?.userId,
        )
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LunaMainActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun `a server that refuses the session shows the error state`() {
        // A fresh temporary directory holds only this api.json, with empty projects and providers,
        // so no other stub file is served.
        val dataDir = Files.createTempDirectory("api").toFile()
        File(dataDir, "api.json").writeText("""{"projects": [], "providers": []}""")
        val activity = launch(dataDir)

        // !! fails at once if the layout has no errorButton; runUntil then polls its visibility
        // until the error state shows.
        val errorButton = activity.findViewById<View>(R.id.errorButton)!!
        Host.runUntil { errorButton.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorText)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
    }
}
