/*
 * Tests the third-party data repository against the stub server. It uses a real alias table and
 * event store, and an in-memory cache keyed by the aliases used. The repository fetches through
 * the provider, which follows the session stream. The persister then stores each provider's
 * segments as ThirdPartySegments events, stamped with the session and the latest query segments. A
 * closed stub server stands in for an unreachable API to check the cache fallback.
 */
package com.welredor.android.thirdparty

import com.welredor.android.sdkApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.db.EventDao
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.engine.ListStateSource
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.IdentityEntity
import com.welredor.android.logging.TimberLogger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class ThirdPartyDataTest {
    private val server = ApiStubServer().start()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val aliases = AliasDao(RuntimeEnvironment.getApplication(), moshi)
    private val sessions = BehaviorSubject.createDefault(UserIdAndSessionId("user-1", "session-1"))
    /**
     * Holds the pair of the alias map a fetch used and the data by provider that came back; tests
     * read and overwrite value directly.
     */
    private val cache = object : FetchTimeRepository<Pair<Map<String, String>, Map<String, List<String>>>> {
        var value: Pair<Map<String, String>, Map<String, List<String>>>? = null
        override fun get() = value
        override fun store(value: Pair<Map<String, String>, Map<String, List<String>>>?) {
            this.value = value
        }
        override fun rawValue() = value?.toString()
    }
    private val events = EventDao(RuntimeEnvironment.getApplication(), moshi)
    private val config = object : ConfigProvider {
        // Only the "device" alias type is configured, so the "email" alias inserted below is not
        // sent and not part of the cache key.
        override fun observeConfiguration() =
            Observable.just(SdkConfiguration(cacheExpirySeconds = 60, tpdAliases = listOf("device")))
    }
    private val sessionIds = object : SessionIdProvider {
        override fun sessionIdObservable() = sessions.hide()
    }
    private val persister = ThirdPartyDataEventPersister(
        events, sessionIds, ClientContextProvider(ClientInfo("androidtv", "1.0")), config, ErrorReporter(logger),
    )

    /** The third-party data that the persister stored as events, by provider. */
    private fun stored() = events.getUnsentEvents().blockingGet().filter { it.name == "ThirdPartySegments" }
        .map { it.properties["data_provider"] to it.properties["segments"] }

    @After
    fun tearDown() {
        Host.stop(server)
        aliases.close()
        events.close()
    }

    /**
     * With retries = 0, a failed call is handled once without retrying, which keeps the
     * closed-server test quick.
     */
    private fun repository(baseUrl: String) = ThirdPartyDataRepository(
        config,
        ThirdPartyDataProviderImpl(
            sdkApi<ThirdPartyDataApi>(baseUrl, moshi),
            sessionIds,
            cache,
            NetworkErrorHandler(logger, retries = 0),
        ),
        persister,
        aliases,
        logger,
    )

    private val deviceData = mapOf("acme-data" to listOf("travel-intender", "weekend-viewer"), "geo-insights" to listOf("coastal"))

    @Test
    fun `third-party data is fetched for the configured aliases, stored as events, cached, and fetched again on a new session`() {
        aliases.insertAlias(IdentityEntity("device", "dev-1", emptyMap(), "PUBLISHED", false))
        aliases.insertAlias(IdentityEntity("email", "someone@example.com", emptyMap(), "PUBLISHED", false))
        val repository = repository("${server.baseUrl}/segments/")
        val data = repository.observeThirdPartyData().test()
        // The persister takes its segments from the given pair, user-1 with [3]. The source never
        // emits, so that pair stays the latest.
        val segments = persister.syncQuerySegments("user-1" to listOf(3), object : ListStateSource {
            override fun getListStateStream() = Observable.never<Pair<String, List<Int>>>()
        }).subscribe()
        val sync = repository.sync().subscribe()

        // Two providers in the stub response give two events, one per provider, as [data_provider,
        // segments] pairs.
        Host.runUntil { stored().size == 2 }
        assertEquals(deviceData.toList(), stored())
        // Each is the session's, with the user's segments, as the events that are published are.
        val event = events.getUnsentEvents().blockingGet().first { it.name == "ThirdPartySegments" }
        assertEquals(listOf("user-1", "session-1", listOf("3")), listOf(event.userId, event.sessionId, event.segments))
        assertEquals(mapOf("device" to "dev-1") to deviceData, cache.value)

        // Waits until something subscribes to the session stream, so that session-2 arrives as a
        // new session rather than as the first value seen.
        Host.runUntil { sessions.hasObservers() }
        sessions.onNext(UserIdAndSessionId("user-1", "session-2"))
        // The new session triggers a second fetch: two more events, two requests in all, and the
        // same data emitted twice.
        Host.runUntil { stored().size == 4 }
        sync.dispose()
        segments.dispose()
        assertEquals(2, server.thirdPartyRequests.get())
        assertEquals(listOf(deviceData, deviceData), data.values())
    }

    @Test
    fun `without the API the data comes from the cache, only when cached for the same aliases, and is not stored as events`() {
        // Started then closed, so its base URL refuses connections and every API call fails.
        val closed = ApiStubServer().start().also { it.close() }
        aliases.insertAlias(IdentityEntity("device", "dev-1", emptyMap(), "PUBLISHED", false))
        // The cached key matches the stored device alias dev-1, so the cached data is emitted.
        cache.value = mapOf("device" to "dev-1") to deviceData
        val repository = repository("${closed.baseUrl}/segments/")
        val fromCache = repository.observeThirdPartyData().test()
        val first = repository.sync().subscribe()
        Host.runUntil { fromCache.valueCount() == 1 }
        first.dispose()
        assertEquals(listOf(deviceData), fromCache.values())

        // The cache now holds dev-0 while the alias is dev-1, so the mismatch makes a fresh
        // repository emit an empty map instead.
        cache.value = mapOf("device" to "dev-0") to deviceData
        val other = repository("${closed.baseUrl}/segments/")
        val empty = other.observeThirdPartyData().test()
        val second = other.sync().subscribe()
        Host.runUntil { empty.valueCount() == 1 }
        second.dispose()
        assertEquals(listOf(emptyMap<String, List<String>>()), empty.values())
        // Data served from the cache, or the empty fallback, is never written as events.
        assertEquals(0, stored().size)
    }
}
