package com.welredor.android.identify

import android.content.SharedPreferences
import java.util.UUID

/** The SDK's user id: a new one on first use, then the alias that identify returns. */
internal class UserIdStorage(private val preferences: SharedPreferences) {
    val userId: String
        get() = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also(::save)

    fun save(userId: String) {
        preferences.edit().putString(KEY, userId).apply()
    }

    private companion object {
        const val KEY = "user_id"
    }
}
