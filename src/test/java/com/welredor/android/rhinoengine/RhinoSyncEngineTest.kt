/*
 * Runs the Rhino engine against the stub server's workspace script. It checks how events flow
 * through the event processor into query results, and how session changes carry over or reset a
 * user's segments. Every call that touches the engine runs on the scheduler the engine prepares,
 * and blocks until it is done. Results are then read from the engine's list-state and state-sync
 * streams.
 */
package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.TimberLogger
import com.welredor.android.metrics.RecordingMetrics
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RhinoSyncEngineTest {
    private val logger = TimberLogger()
    private val engine = RhinoSyncEngine(
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build(), RhinoEngineFactory(), ErrorReporter(logger), logger, 0,
    )
    /**
     * The workspace script is read from the stub server's data folder, relative to the working
     * directory the tests run in.
     */
    private val script = File("stubs/stubserver/data/segments/script/tve.js").readText()

    @After
    fun tearDown() {
        engine.close()
        Host.stop(null)
    }

    /**
     * Runs the action on the scheduler from engine.prepare() and blocks until it completes, so
     * script loading and session calls happen there before any assertion.
     */
    private fun onEngine(action: () -> Unit) = Completable.fromAction(action).subscribeOn(engine.prepare()).blockingAwait()

    private fun event(name: String) = EventEntity(null, name, Date(1_000), null, "player", emptyList(), mapOf("show" to "Ghost Hunters"))

    @Test
    fun `events pushed through the processor run the workspace's queries, and go on with the segments the user had`() {
        onEngine {
            engine.loadScript(script)
            engine.resumeSession("user-1", "session-1", emptyMap(), emptySet(), emptyMap())
        }
        val batches = PublishSubject.create<List<EventEntity>>()
        val processor = EventProcessor(
            object : SessionIdProvider {
                override fun sessionIdObservable() = BehaviorSubject.createDefault(UserIdAndSessionId("user-1", "session-1"))
            },
            RecordingMetrics(), batches, logger,
        )
        val processed = processor.events.test()
        // The same engine is passed three times, filling each engine role trackEvents takes.
        val tracking = processor.trackEvents(engine, engine, engine).subscribe()

        batches.onNext(listOf(event("episode_watched")))
        // Waiting for the first batch to be processed before pushing the second means the second
        // event is stamped after episode_watched has updated the queries.
        Host.runUntil { processed.valueCount() == 1 }
        batches.onNext(listOf(event("pause")))
        Host.runUntil { processed.valueCount() == 2 }
        tracking.dispose()

        // The first event carries no segments. The second carries 101, the query that
        // episode_watched made true.
        assertEquals(
            listOf("episode_watched user-1 session-1 []", "pause user-1 session-1 [101]"),
            processed.values().flatten().map { "${it.name} ${it.userId} ${it.sessionId} ${it.segments}" },
        )
        // The state-sync stream's latest value shows query 101 true and 102 false for user-1.
        assertEquals(
            "user-1" to mapOf("101" to QueryState.StateSyncQueryState(true), "102" to QueryState.StateSyncQueryState(false)),
            engine.stateSyncStream.blockingFirst(),
        )
    }

    @Test
    fun `a user's third-party data counts in the queries, and a new user gets the states even when they are unchanged`() {
        onEngine {
            engine.loadScript(script)
            engine.resumeSession("user-1", "session-1", mapOf("acme" to listOf("sports")), emptySet(), emptyMap())
        }
        // The "sports" entry from provider "acme" makes query 102 true for user-1.
        assertEquals("user-1" to listOf(102), engine.getListStateStream().blockingFirst())

        onEngine { engine.resumeSession("user-2", "session-2", mapOf("acme" to listOf("news")), emptySet(), emptyMap()) }
        // user-2's "news" entry also gives [102], and the list is still emitted for the new user
        // although it equals user-1's.
        assertEquals("user-2" to listOf(102), engine.getListStateStream().blockingFirst())
    }

    @Test
    fun `a new user's session starts without the previous user's events`() {
        onEngine {
            engine.loadScript(script)
            engine.resumeSession("user-1", "session-1", emptyMap(), emptySet(), emptyMap())
            engine.pushEvents(listOf(Event("episode_watched", emptyMap(), "1970-01-01T00:00:01Z", "session-1", "player")))
        }
        assertEquals("user-1" to listOf(101), engine.getListStateStream().blockingFirst())

        // initialiseSession for user-2 with "{}" starts without user-1's episode_watched event, so
        // no query is true.
        onEngine { engine.initialiseSession("user-2", "session-2", "{}", emptyMap(), emptySet(), emptyMap()) }
        assertEquals("user-2" to emptyList<Int>(), engine.getListStateStream().blockingFirst())
    }
}
