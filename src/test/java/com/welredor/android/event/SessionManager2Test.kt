/*
 * Tests SessionManager2 with its last activity and session id kept in SharedPreferences, user ids
 * from UserIdStorage, configs pushed through a BehaviorSubject, and the system clock. Session ids
 * come from a counter lambda, so the ids session-1, session-2 and the made count show each time a
 * session is created. Tests subscribe to sessionIdObservable and then to run(), and read the
 * emitted user and session pairs.
 */
package com.welredor.android.event

import android.content.Context
import com.squareup.moshi.Moshi
import com.veltavo.tve.Host
import com.welredor.android.common.SharedPreferencesFetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.identify.UserIdStorage
import com.welredor.android.logging.TimberLogger
import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionManager2Test {
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("segments", Context.MODE_PRIVATE)
    private val adapter = Moshi.Builder().build().adapter(String::class.java)
    /**
     * user-1 is saved before any manager exists, so the first session belongs to it.
     */
    private val userIds = UserIdStorage(preferences).apply { save("user-1") }
    /**
     * A 1-second timeout, so an idle session expires within the first test's 5-second wait.
     */
    private val configs = BehaviorSubject.createDefault(SdkConfiguration(cacheExpirySeconds = 300, sessionTimeoutInSeconds = 1))
    /**
     * Counts generated session ids across every manager this test instance builds.
     */
    private var made = 0

    @After
    fun tearDown() = Host.stop(null)

    /**
     * Each call builds a new manager over the same preferences, so a later manager sees what an
     * earlier one stored.
     */
    private fun sessions() = SessionManager2(
        SharedPreferencesFetchTimeRepository(preferences, "last_activity", adapter),
        SharedPreferencesFetchTimeRepository(preferences, "session_id", adapter),
        userIds,
        object : ConfigProvider { override fun observeConfiguration() = configs },
        TimberLogger(),
        { "session-${++made}" },
        System::currentTimeMillis,
    )

    @Test
    fun `a session is made for the user, kept, and made again on a user change and after the timeout`() {
        val manager = sessions()
        val stream = manager.sessionIdObservable().test()
        val running = manager.run().test()
        stream.awaitCount(1)
        assertEquals(UserIdAndSessionId("user-1", "session-1"), stream.values()[0])
        assertEquals("session-1", adapter.fromJson(preferences.getString("session_id", null)!!))

        // Saving another user makes the manager emit a new session for user-2.
        userIds.save("user-2")
        stream.awaitCount(2)
        assertEquals(UserIdAndSessionId("user-2", "session-2"), stream.values()[1])

        // Without activity, the session ends after the config's timeout of 1 s.
        stream.awaitCount(3, TestWaitStrategy.SLEEP_10MS, 5_000)
        assertEquals(UserIdAndSessionId("user-2", "session-3"), stream.values()[2])
        running.dispose()
    }

    @Test
    fun `a stored session that has not timed out is kept across runs and refreshes`() {
        configs.onNext(SdkConfiguration(cacheExpirySeconds = 300, sessionTimeoutInSeconds = 60))
        // A first run with a 60 s timeout stores session-1 and is disposed after 300 ms. The next
        // manager must reuse that session.
        sessions().run().test().apply { await(300, TimeUnit.MILLISECONDS) }.dispose()
        val manager = sessions()
        val stream = manager.sessionIdObservable().test()
        val running = manager.run().test()
        stream.awaitCount(1)
        assertEquals(UserIdAndSessionId("user-1", "session-1"), stream.values().single())
        // A refresh inside the timeout must not create a session, so made stays 1 and the stream
        // keeps one value.
        manager.requestSessionRefresh()
        running.await(300, TimeUnit.MILLISECONDS)
        assertEquals(1, made)
        assertEquals(1, stream.values().size)
        running.dispose()
    }
}
