package com.welredor.android.common

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter

/** One value that the SDK keeps between runs, such as the last one it fetched. */
interface FetchTimeRepository<T> {
    fun get(): T?

    /** Null clears the value. */
    fun store(value: T?)

    /** The value as it is kept, or null when none is. */
    fun rawValue(): String?
}

/** A value kept as JSON under its key in shared preferences. */
internal class SharedPreferencesFetchTimeRepository<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val adapter: JsonAdapter<T>,
) : FetchTimeRepository<T> {
    override fun get(): T? = preferences.getString(key, null)?.let(adapter::fromJson)

    override fun store(value: T?) {
        preferences.edit().apply { if (value == null) remove(key) else putString(key, adapter.toJson(value)) }.apply()
    }

    override fun rawValue(): String? = preferences.getString(key, null)
}
