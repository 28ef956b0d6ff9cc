/*
 * Checks that UpdateRecommendationService posts one notification per recommended card. The splash
 * runs first, and the test waits for LunaClient to report a login. The service is then created and
 * started directly, and Robolectric's NotificationManager shadow is polled until two notifications
 * exist. Notification 101's content intent must open AppLinkActivity with its card's deep link,
 * and notification 102 must carry the second card's title.
 */
package com.veltavo.tve.ui.recommendations

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.veltavo.luna.LunaClient
import com.veltavo.tve.Host
import com.veltavo.tve.presentation.activities.AppLinkActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

/** The recommendations of devices before Android O, which show notifications in their row. */
@RunWith(RobolectricTestRunner::class)
class RecommendationNotificationsTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `the recommendation service posts a notification for each card, opening its deep link`() {
        val app = RuntimeEnvironment.getApplication()
        Host.launchSplash(server)
        // The service is started only after the client reports a login.
        Host.runUntil { GlobalContext.get().get<LunaClient>().isLoggedIn() }

        Robolectric.buildService(UpdateRecommendationService::class.java, Intent()).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        Host.runUntil { notifications.allNotifications.size == 2 }

        // savedIntent is the intent this pending intent would fire.
        val opened = shadowOf(notifications.getNotification(101).contentIntent).savedIntent
        assertEquals(AppLinkActivity::class.java.name, opened.component?.className)
        assertEquals("discovery-recommended-content://paris-eats", opened.dataString)
        assertEquals("Desert Roads", notifications.getNotification(102).extras.getString(Notification.EXTRA_TITLE))
    }
}
