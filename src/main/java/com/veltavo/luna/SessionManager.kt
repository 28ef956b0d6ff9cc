package com.veltavo.luna

import com.veltavo.luna.domain.models.Session
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Holds the current session, the TV provider it is linked through, and its user's id. */
class SessionManager {
    private val userIdSubject = BehaviorSubject.create<String>()

    var session: Session? = null
        private set
    var providerId: String = ""
        private set

    /** The id of each session's user, as it changes. */
    val userIds: Observable<String> = userIdSubject.distinctUntilChanged()

    fun setProviderId(providerId: String) {
        this.providerId = providerId
    }

    fun setSession(session: Session) {
        this.session = session
        userIdSubject.onNext(session.userId)
    }

    fun clear() {
        session = null
        providerId = ""
    }
}
