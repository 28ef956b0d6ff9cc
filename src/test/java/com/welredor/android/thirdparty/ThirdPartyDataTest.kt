package com.welredor.android.thirdparty

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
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
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.ApiStubServer
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ThirdPartyDataTest {
    private val server = ApiStubServer().start()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val aliases = AliasDao(RuntimeEnvironment.getApplication(), moshi)
    private val sessions = BehaviorSubject.createDefault(UserIdAndSessionId("user-1", "session-1"))
    private val cache = object : FetchTimeRepository<Pair<Map<String, String>, Map<String, List<String>>>> {
        var value: Pair<Map<String, String>, Map<String, List<String>>>? = null
        override fun get() = value
        override fun store(value: Pair<Map<String, String>, Map<String, List<String>>>?) {
            this.value = value
        }
    }
    private val accepted = Collections.synchronizedList(ArrayList<Map<String, List<String>>>())

    @After
    fun tearDown() {
        Host.stop(server)
        aliases.close()
    }

    private fun repository(baseUrl: String) = ThirdPartyDataRepository(
        object : ConfigProvider {
            override fun observeConfiguration() =
                Observable.just(SdkConfiguration(cacheExpirySeconds = 60, tpdAliases = listOf("device")))
        },
        ThirdPartyDataProviderImpl(
            Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ThirdPartyDataApi::class.java),
            object : SessionIdProvider {
                override fun sessionIdObservable() = sessions.hide()
            },
            cache,
            NetworkErrorHandler(logger, retries = 0),
        ),
        object : ThirdPartyDataConsumer {
            override fun accept(thirdPartyData: Map<String, List<String>>) {
                accepted.add(thirdPartyData)
            }
        },
        aliases,
        logger,
    )

    private val deviceData = mapOf("acme-data" to listOf("travel-intender", "weekend-viewer"), "geo-insights" to listOf("coastal"))

    @Test
    fun `third-party data is fetched for the configured aliases, handed on, cached, and fetched again on a new session`() {
        aliases.insertAlias(IdentityEntity("device", "dev-1", emptyMap(), "PUBLISHED", false))
        aliases.insertAlias(IdentityEntity("email", "someone@example.com", emptyMap(), "PUBLISHED", false))
        val repository = repository("${server.baseUrl}/segments/")
        val data = repository.observeThirdPartyData().test()
        val sync = repository.sync().subscribe()

        Host.runUntil { accepted.size == 1 }
        assertEquals(deviceData, accepted.single())
        assertEquals(mapOf("device" to "dev-1") to deviceData, cache.value)

        Host.runUntil { sessions.hasObservers() }
        sessions.onNext(UserIdAndSessionId("user-1", "session-2"))
        Host.runUntil { accepted.size == 2 }
        sync.dispose()
        assertEquals(2, server.thirdPartyRequests.get())
        assertEquals(listOf(deviceData, deviceData), data.values())
    }

    @Test
    fun `without the API the data comes from the cache, only when cached for the same aliases, and is not handed on`() {
        val closed = ApiStubServer().start().also { it.close() }
        aliases.insertAlias(IdentityEntity("device", "dev-1", emptyMap(), "PUBLISHED", false))
        cache.value = mapOf("device" to "dev-1") to deviceData
        val repository = repository("${closed.baseUrl}/segments/")
        val fromCache = repository.observeThirdPartyData().test()
        val first = repository.sync().subscribe()
        Host.runUntil { fromCache.valueCount() == 1 }
        first.dispose()
        assertEquals(listOf(deviceData), fromCache.values())

        cache.value = mapOf("device" to "dev-0") to deviceData
        val other = repository("${closed.baseUrl}/segments/")
        val empty = other.observeThirdPartyData().test()
        val second = other.sync().subscribe()
        Host.runUntil { empty.valueCount() == 1 }
        second.dispose()
        assertEquals(listOf(emptyMap<String, List<String>>()), empty.values())
        assertEquals(0, accepted.size)
    }
}
