package com.welredor.android.identify

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID

/** The SDK's user id: a new one on first use, then the alias that identify returns. */
internal class UserIdStorage(private val preferences: SharedPreferences) : UserIdProvider {
    private val changes = BehaviorSubject.create<String>()

    val userId: String
        get() = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also(::save)

    fun save(userId: String) {
        preferences.edit().putString(KEY, userId).apply()
        changes.onNext(userId)
    }

    override fun userIdObservable(): Observable<String> =
        Observable.defer { changes.startWith(userId) }.distinctUntilChanged()

    private companion object {
        const val KEY = "user_id"
    }
}
