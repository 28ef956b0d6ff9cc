/*
 * Keeps the Nielsen first-party id and the session in SharedPreferences, each stored as a string
 * id and a long timestamp under fixed keys. The save methods write through one editor and call
 * apply, which updates the in-memory values at once and writes to disk in the background. The load
 * methods read both values, treat a value of the wrong stored type as missing, and build an object
 * only when both values are present.
 */
package com.veltavo.adtech.nielsen.dcr.sessionstorage

import android.content.SharedPreferences

import com.veltavo.adtech.core.services.SharedPreferencesProvider
import com.veltavo.adtech.nielsen.dcr.module.FirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.Session
import com.veltavo.adtech.nielsen.dcr.module.SessionStorage

internal class SharedPreferencesSessionStorage(sharedPreferencesProvider: SharedPreferencesProvider) :
    SessionStorage {

    private val preferences: SharedPreferences = sharedPreferencesProvider.sharedPreferences()

    /**
     * Id and creation time go in one editor, so they are applied together.
     */
    override fun saveFirstPartyId(firstPartyId: FirstPartyId) {
        val editor = preferences.edit()
        editor.putString(PLAYER_NIELSEN_FIRST_PARTY_ID_KEY, firstPartyId.id)
        editor.putLong(PLAYER_NIELSEN_FIRST_PARTY_ID_CREATED_KEY, firstPartyId.createdTime)
        editor.apply()
    }

    override fun saveSession(session: Session) {
        val editor = preferences.edit()
        editor.putString(PLAYER_NIELSEN_SESSION_KEY, session.sessionId)
        editor.putLong(PLAYER_NIELSEN_SESSION_LAST_USED_KEY, session.lastUsed)
        editor.apply()
    }

    /**
     * Only the timestamp changes here, so if no session id was saved, loadSession still returns
     * null.
     */
    override fun saveLastUsed(lastUsedMillis: Long) {
        val editor = preferences.edit()
        editor.putLong(PLAYER_NIELSEN_SESSION_LAST_USED_KEY, lastUsedMillis)
        editor.apply()
    }

    /**
     * If the id is stored but the creation key is absent, createdTime stays -1 and the result is
     * null.
     */
    override fun loadFirstPartyId(): FirstPartyId? {
        var id: String? = null
        try {
            id = preferences.getString(PLAYER_NIELSEN_FIRST_PARTY_ID_KEY, null)
        } catch (e: ClassCastException) {
        }
        // -1L is both the default and the "missing" marker, so a stored time of exactly -1 also
        // reads as absent.
        var createdTime: Long = -1L
        try {
            createdTime = preferences.getLong(PLAYER_NIELSEN_FIRST_PARTY_ID_CREATED_KEY, -1L)
        } catch (e: ClassCastException) {
        }
        if (id != null && createdTime != -1L) {
            return FirstPartyId(id, createdTime)
        }
        return null
    }

    override fun loadSession(): Session? {
        var sessionId: String? = null
        try {
            sessionId = preferences.getString(PLAYER_NIELSEN_SESSION_KEY, null)
        } catch (e: ClassCastException) {
        }
        var lastUsed: Long = -1L
        try {
            lastUsed = preferences.getLong(PLAYER_NIELSEN_SESSION_LAST_USED_KEY, -1L)
        } catch (e: ClassCastException) {
        }
        if (sessionId != null && lastUsed != -1L) {
            return Session(sessionId, lastUsed)
        }
        return null
    }

    /**
     * Existing stored data is found only under these exact key strings, so changing one would lose
     * that value on load.
     */
    private companion object {
        const val PLAYER_NIELSEN_FIRST_PARTY_ID_KEY = "com.veltavo.adtech.nielsen.fpid"
        const val PLAYER_NIELSEN_FIRST_PARTY_ID_CREATED_KEY = "com.veltavo.adtech.nielsen.fpcrtm"
        const val PLAYER_NIELSEN_SESSION_KEY = "com.veltavo.adtech.nielsen.sessionid"
        const val PLAYER_NIELSEN_SESSION_LAST_USED_KEY = "com.veltavo.adtech.nielsen.lastused"
    }
}
