/*
 * Drives SegmentEventProcessor with subjects fed by hand. The session stream is fixed at user-1,
 * query states arrive per user through a PublishSubject, and the config limits the event cache to
 * 3. The test seeds a stored state, starts syncQueryStates, pushes state changes, and reads unsent
 * events back from EventDao as one-line strings. The user segment stream is observed from the
 * start, so each active set it emits can be checked in order.
 */
package com.welredor.android.event

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.db.EventDao
import com.welredor.android.logging.TimberLogger
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SegmentEventProcessorTest {
    private val dao = EventDao(RuntimeEnvironment.getApplication(), Moshi.Builder().add(KotlinJsonAdapterFactory()).build())
    /**
     * Created with a default, so each subscriber gets user-1 and session-1 at once.
     */
    private val sessions = BehaviorSubject.createDefault(UserIdAndSessionId("user-1", "session-1"))
    private val queryStates = PublishSubject.create<Pair<String, Map<String, QueryState>>>()
    private val processor = SegmentEventProcessor(
        dao,
        object : SessionIdProvider {
            override fun sessionIdObservable() = sessions.hide()
        },
        ClientContextProvider(ClientInfo("androidtv", "1.0")).apply { viewId = "home" },
        object : ConfigProvider {
            override fun observeConfiguration() = Observable.just(SdkConfiguration(cacheExpirySeconds = 60, eventsCacheSizeLimit = 3))
        },
        TimberLogger(),
    )

    @After
    fun tearDown() {
        Host.stop(null)
        dao.close()
    }

    /**
     * Maps each key to an active state. For example, active("1", "2") gives two entries, both
     * true.
     */
    private fun active(vararg keys: String) = keys.associateWith { QueryState.StateSyncQueryState(true) }

    private fun stored() = dao.getUnsentEvents().blockingGet()
        .map { "${it.name} ${it.properties["segment_number"]} ${it.segments} ${it.viewId} ${it.status}" }

    @Test
    fun `query state changes become segment entries and exits, stored for the session's user, and the user's segments follow`() {
        val segments = processor.observeUserSegments().test()
        processor.storeQueryState("user-1", active("1", "2"))
        val syncing = processor.syncQueryStates(object : QueryStateSource {
            override val stateStream = queryStates.hide()
        }).subscribe()
        // Waits for the subscription, because a PublishSubject drops values sent while it has no
        // observer.
        Host.runUntil { queryStates.hasObservers() }

        // Going from the stored set {1, 2} to {2, 3} with 1 false makes 1 exit and 3 enter, both
        // stored with segments [2, 3]. The user-2 change next stores nothing, because the session
        // belongs to user-1.
        queryStates.onNext("user-1" to active("2", "3") + ("1" to QueryState.StateSyncQueryState(false)))
        queryStates.onNext("user-2" to active("7"))
        Host.runUntil { stored().size == 2 }
        assertEquals(listOf("SegmentExit 1.0 [2, 3] home UNPUBLISHED", "SegmentEntry 3.0 [2, 3] home UNPUBLISHED"), stored())

        queryStates.onNext("user-1" to active("4") + ("2" to QueryState.StateSyncQueryState(false)))
        Host.runUntil { segments.values().lastOrNull()?.second == setOf("3", "4") }
        syncing.dispose()
        // The second change adds an exit for 2 and an entry for 4, making four events. Only three
        // remain, matching eventsCacheSizeLimit, and the oldest, SegmentExit 1, is gone.
        assertEquals(listOf("SegmentEntry 3.0 [2, 3] home UNPUBLISHED", "SegmentExit 2.0 [4] home UNPUBLISHED", "SegmentEntry 4.0 [4] home UNPUBLISHED"), stored())
        assertEquals(listOf(setOf("1", "2"), setOf("2", "3"), setOf("3", "4")), segments.values().map { it.second })
    }
}
