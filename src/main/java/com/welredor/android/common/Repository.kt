package com.welredor.android.common

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter

/** Values kept under a key. */
internal interface Repository<T> {
    fun put(key: String, value: T)

    fun get(key: String): T?
}

/** A repository in shared preferences, each value stored as JSON. */
internal class SharedPreferencesRepository<T>(
    private val preferences: SharedPreferences,
    private val adapter: JsonAdapter<T>,
) : Repository<T> {
    override fun put(key: String, value: T) {
        preferences.edit().putString(key, adapter.toJson(value)).apply()
    }

    override fun get(key: String): T? = preferences.getString(key, null)?.let(adapter::fromJson)
}
