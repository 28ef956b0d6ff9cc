/*
 * Checks that the session storage keeps the session, its last-use time and the first-party id in
 * the shared preferences it is given, so a second storage over the same preferences reads them
 * back. It also checks that a session or id is returned only when all of its stored parts are
 * present.
 */
package com.veltavo.adtech.nielsen.dcr.sessionstorage

import android.content.Context
import com.veltavo.adtech.nielsen.dcr.module.FirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.Session
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesSessionStorageTest {
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("adtech", Context.MODE_PRIVATE)
    /**
     * The storage is handed a lambda that returns the preferences, so the second instance built
     * below reads the same file this one writes.
     */
    private val storage = SharedPreferencesSessionStorage { preferences }

    @After
    fun tearDown() = Host.stop(null)

    @Test
    fun `the session, its last use and the first-party id are kept, and only whole ones come back`() {
        // A last-use time saved before any session is not enough to build a session, so the load
        // below returns null.
        storage.saveLastUsed(5)
        assertEquals(null, storage.loadSession())

        storage.saveSession(Session("session-1", 10))
        storage.saveLastUsed(20)
        storage.saveFirstPartyId(FirstPartyId("fp-1", 30))
        // A fresh instance shows the values were persisted rather than held in memory.
        val reopened = SharedPreferencesSessionStorage { preferences }
        // The session comes back with 20, the last-use time saved after it, not the 10 it was
        // saved with, so loading joins the stored id with the latest last-use time.
        assertEquals(Session("session-1", 20), reopened.loadSession())
        assertEquals(FirstPartyId("fp-1", 30), reopened.loadFirstPartyId())

        // Writing a string under this key, outside the storage, leaves the stored first-party id
        // in a state the test expects loadFirstPartyId to reject with null rather than return in
        // part.
        preferences.edit().putString("com.veltavo.adtech.nielsen.fpcrtm", "30").commit()
        assertEquals(null, reopened.loadFirstPartyId())
    }
}
