package com.welredor.android.event

import io.reactivex.Completable
import io.reactivex.Observable

/** The current user's session, and each new one. */
internal interface SessionIdProvider {
    fun sessionIdObservable(): Observable<UserIdAndSessionId>
}

/** Keeps the session going while [run] runs; activity counts from [requestSessionRefresh]. */
internal interface SessionRefresher {
    fun requestSessionRefresh()

    fun run(): Completable
}
