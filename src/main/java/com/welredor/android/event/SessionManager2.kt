/*
 * Keeps the current session id and publishes it with the user id, replacing the id on a user
 * change, when the timeout has passed at start, and on each timeout tick that no refresh
 * postpones. Nothing is emitted until run() is subscribed; it chains the user id stream, refresh
 * signals, the configured timeout and an interval timer through switchMap, so each new upstream
 * value restarts the later stages. The last activity time and session id are held in fields
 * mirrored to two repositories and read back at construction, and generateSessionId updates all
 * four together.
 */
package com.welredor.android.event

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.common.doOnNextWithIndex
import com.welredor.android.config.ConfigProvider
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class SessionManager2(
    private val lastActivityTimestampRepository: FetchTimeRepository<String>,
    private val sessionIdRepository: FetchTimeRepository<String>,
    private val userIdProvider: UserIdProvider,
    private val configProvider: ConfigProvider,
    private val logger: Logger,
    private val sessionIdFunc: () -> String,
    private val currentTimeFunc: () -> Long
) : SessionIdProvider, SessionRefresher {

    /**
     * A missing value gives 0, so the first run() pass finds the session already expired and
     * generates an id.
     */
    private var lastActivityTimestamp: Long = lastActivityTimestampRepository
        .get()
        .toOption()
        .map {
            it.toLong()
        }
        .getOrElse { 0L }
    /**
     * The empty default marks that no session exists yet.
     */
    private var sessionId: String = sessionIdRepository
        .get()
        .toOption()
        .getOrElse { "" }
    private val sessionSubject = BehaviorSubject.create<UserIdAndSessionId>()
    /**
     * Each emission restarts the timer stage with the latest lastActivityTimestamp, which is how a
     * refresh postpones expiry.
     */
    private val userIdChangeSubject = PublishSubject.create<Any>()

    override fun sessionIdObservable(): Observable<UserIdAndSessionId> = sessionSubject
    
    @Synchronized
    override fun requestSessionRefresh() {
        // Without a session there is nothing to extend; the first id comes from run().
        if(sessionId == "") return
        lastActivityTimestamp = currentTimeFunc()
        lastActivityTimestampRepository.store(lastActivityTimestamp.toString())
        userIdChangeSubject.onNext(true)
    }

    /**
     * Resets the activity time first so the new session gets a full timeout, then persists both
     * values.
     */
    private fun generateSessionId(): String {
        lastActivityTimestamp = currentTimeFunc()
        val sessionId = sessionIdFunc()
        this@SessionManager2.sessionId = sessionId
        lastActivityTimestampRepository.store(lastActivityTimestamp.toString())
        sessionIdRepository.store(sessionId)
        logger.debug {"SESSION: session id is: $sessionId"}
        return sessionId
    }

    /**
     * The final distinctUntilChanged drops repeats such as a refresh re-emitting the same pair, so
     * sessionSubject only sees real changes.
     */
    override fun run(): Completable = userIdProvider.userIdObservable()
            .doOnNextWithIndex {
                _, count ->
                // Every user id after the first one is a user change
                if (count > 0){
                    logger.debug { "SESSION: Refresh session id - user change" }
                    generateSessionId()
                }
            }
            .switchMap { userId -> userIdChangeSubject
                .startWith(true)
                .map { userId to lastActivityTimestamp }
            }
            .switchMap { (userId, timestamp) ->
                configProvider.observeConfiguration()
                    .map { config -> config.sessionTimeoutInSeconds * 1000L }
                    .distinctUntilChanged()
                    .map { sessionTimeoutInMilliseconds -> Triple(userId, timestamp, sessionTimeoutInMilliseconds) }
            }
            .switchMap { (userId, lastActivityMillis, sessionTimeoutInMillis) ->
                // Time left until the current session times out
                val delay = lastActivityMillis + sessionTimeoutInMillis - currentTimeFunc()
                // Example: last activity 1,000,000 ms, timeout 1,800,000 ms, now 2,500,000 gives
                // delay 300,000, so the first tick is in 300 s; now 3,000,000 gives -200,000, so a
                // new id is made at once and the first tick waits a full timeout.
                val nextEmitMoment = if (delay <= 0) {
                    logger.debug { "SESSION: Refresh session id - expired" }
                    generateSessionId()
                    sessionTimeoutInMillis
                } else {
                    delay
                }


                // startWith emits the current id immediately; each tick then reads the sessionId
                // field, which generateSessionId has already replaced.
                Observable.interval(nextEmitMoment, sessionTimeoutInMillis, TimeUnit.MILLISECONDS)
                    .map {
                        logger.debug { "SESSION: Refresh session id - activity timeout" }
                        generateSessionId()
                    }
                    .startWith(sessionId)
                    .map { UserIdAndSessionId(userId, sessionId) }
            }
            .distinctUntilChanged()
            .doOnNext(sessionSubject::onNext)
            .ignoreElements()
}
