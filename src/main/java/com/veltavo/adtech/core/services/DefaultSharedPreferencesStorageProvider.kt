/*
 * Keeps the SDK's values in one private shared-preferences file, and reads and writes the user
 * session id under a single fixed key in that file.
 */
package com.veltavo.adtech.core.services

import android.content.Context

/** The ad SDK's storage in the app's shared preferences. */
class DefaultSharedPreferencesStorageProvider(context: Context) : SharedPreferencesStorageProvider {
    private val preferences = context.getSharedPreferences("com.veltavo.adtech.sdk", Context.MODE_PRIVATE)

    override fun sharedPreferences() = preferences

    override val userSessionId: String?
        get() = preferences.getString(USER_SESSION_ID_KEY, null)

    override fun saveUserSessionId(userSessionId: String?) {
        // apply updates the in-memory copy at once and writes to disk later; passing a null id
        // removes the key.
        preferences.edit().putString(USER_SESSION_ID_KEY, userSessionId).apply()
    }

    private companion object {
        const val USER_SESSION_ID_KEY = "userSessionId"
    }
}
