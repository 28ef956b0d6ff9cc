/*
 * Covers the two steps that feed the app's session to the SDK. shareSessions maps a SessionState
 * flow to a shared SessionModel state, and toSessionObservable turns that state into an Rx stream.
 * The stream sends an empty model if none arrives within 1 s. The first test collects on
 * Dispatchers.Unconfined, so each mapped value can be read right after assignment; the second
 * drives the timeout with a TestScheduler.
 */
package com.veltavo.adtech.sdk.defaultsdk.services

import com.veltavo.adtech.core.models.ConsentModel
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.models.UserModel
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class SessionServicesTest {
    private val session = SessionState.Session(
        sessionId = "s-1",
        isLoggedIn = true,
        consentManagementMetadata = SessionState.Session.ConsentManagementMetadata(
            performance = true, performanceFunctional = null, targeting = false, shareData = false,
            iabTCF = "CP-tcf", iabUSPrivacy = "1YNN",
        ),
        user = SessionState.Session.User(isSubscriber = true, ageRestriction = false, email = null, userId = "u-1"),
    )
    /**
     * The expected mapping of session: consent fields in order performance, performanceFunctional,
     * targeting, shareData, TCF, US privacy.
     */
    private val model = SessionModel(
        sessionId = "s-1",
        isLoggedIn = true,
        consentModel = ConsentModel(true, null, false, false, "CP-tcf", "1YNN"),
        userModel = UserModel(isSubscriber = true, ageRestriction = false, email = null, userId = "u-1"),
    )

    @Test
    fun `the app's session, consents and user become the session model, which the SDK shares once there is one`() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val states = MutableStateFlow<SessionState>(SessionState.Uninitialized)
        // The shared state is read without suspending, and cancelling scope at the end stops its
        // collection.
        val shared = states.shareSessions(scope)
        // Uninitialized maps to no model at all.
        assertEquals(null, shared.value)

        states.value = session
        assertEquals(model, shared.value)
        // A session with only an id maps to the model with the same id and its defaults.
        assertEquals(SessionModel("s-2"), SessionState.Session("s-2").toSessionModel())
        scope.cancel()
    }

    @Test
    fun `an empty session goes out when none comes within 1 s, and the real one follows`() {
        val clock = TestScheduler()
        val sessions = MutableStateFlow<SessionModel?>(null)
        val late = sessions.toSessionObservable(timeoutScheduler = clock).test()
        // At 999 ms nothing has gone out; the next millisecond reaches the 1 s timeout and the
        // empty model is sent.
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS)
        late.assertNoValues()
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        // A model that comes after the timeout still follows the empty one.
        sessions.value = model
        late.awaitCount(2)
        assertEquals(listOf(SessionModel.empty(), model), late.values())

        // The flow already holds a model, so it goes out first and no empty model follows even
        // after 2 s.
        val early = sessions.toSessionObservable(timeoutScheduler = clock).test()
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        early.awaitCount(1)
        assertEquals(listOf(model), early.values())
    }
}
