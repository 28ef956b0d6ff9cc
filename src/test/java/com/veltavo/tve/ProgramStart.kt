/*
 * Runs the app's splash flow under Robolectric against an ApiStubServer, on a landscape TV-sized
 * configuration, and prints which screen it reaches. It waits until the launcher activity starts
 * another activity, shows its error text, or navigates away from the splash fragment. It then
 * renders the activity's window into a bitmap and saves it as a PNG. The server is opened first
 * and closed by use when start returns or throws, so every step runs while it is serving.
 */
package com.veltavo.tve

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.travelchannel.watcher.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import stubserver.ApiStubServer
import java.io.File

/**
 * The start command (see README): the app under Robolectric against the stand-in API server.
 * It prints the screen that the launcher activity reaches and writes a PNG of the window to
 * target/start-screen.png. Its name does not end in Test, so only -Dtest=ProgramStart runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProgramStart {

    @Test
    fun start() {
        ApiStubServer().start().use { server ->
            ShadowLog.stream = System.out
            Timber.plant(Timber.DebugTree())
            Host.startProviders()
            val activity = Host.launchSplash(server).get()
            val navHost = activity.supportFragmentManager.findFragmentById(R.id.splashNavHost) as NavHostFragment
            // This is a lambda rather than a value, so each call looks the view up again; it
            // returns the view only while it is visible, and null if the view is hidden or absent.
            val errorText = { activity.findViewById<TextView>(R.id.errorText)?.takeIf { it.visibility == View.VISIBLE } }

            // An IllegalStateException from Host.runUntil is caught and treated as the splash
            // never leaving, so the window is still written out.
            val reached = try {
                Host.runUntil {
                    shadowOf(activity).peekNextStartedActivity() != null || errorText() != null ||
                        navHost.navController.currentDestination?.id != R.id.splashFragment
                }
                when {
                    // The branches are checked in the same order as the wait condition. A started
                    // activity wins over a shown error, and an error wins over a changed
                    // navigation destination.
                    shadowOf(activity).peekNextStartedActivity() != null ->
                        "main screen: " + shadowOf(activity).nextStartedActivity.component?.className
                    errorText() != null -> "splash error: " + errorText()?.text
                    else -> "onboarding: " + navHost.childFragmentManager.fragments.map(Fragment::javaClass)
                }
            } catch (e: IllegalStateException) {
                "the splash, which did not leave within 30 s (the log above says why)"
            }
            println("Screen reached: $reached")

            val root = activity.window.decorView
            // coerceAtLeast(1) keeps createBitmap from being asked for a zero-sized bitmap, which
            // it rejects, when the window has not been laid out; 0 by 0 becomes 1 by 1.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Quality 100 is passed, though PNG compression is lossless. The relative path
            // resolves against the working directory, so the target folder must already exist
            // there.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Window written to target/start-screen.png")
        }
    }
}
