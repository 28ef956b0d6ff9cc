package com.welredor.android.identify

import io.reactivex.Observable

/** The SDK's user id, and each new one. */
interface UserIdProvider {
    fun userIdObservable(): Observable<String>
}
