/*
 * Tests third-party usage in two parts. The tracker stores the usage of active queries from the
 * query-state stream. The reporter sends stored usages to the stub server once the device has a
 * connection. Connectivity is driven through Robolectric's shadow ConnectivityManager. The
 * tracker's errors go to a logger that collects them, so a rejected usage can be counted.
 */
package com.welredor.android.thirdparty

import com.welredor.android.sdkApi
import android.content.Context
import android.net.ConnectivityManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.android.logging.TimberLogger
import com.welredor.android.network.AndroidNetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.db.ThirdPartyUsageDao
import com.welredor.android.thirdparty.db.model.ThirdPartyUsage
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubserver.ApiStubServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ThirdPartyUsageTest {
    private val server = ApiStubServer().start()
    private val context = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().add(DateAdapter).add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val dao = ThirdPartyUsageDao(context, moshi)
    /**
     * The shadow lets the test take the active network away and later restore it and fire network
     * callbacks.
     */
    private val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @After
    fun tearDown() {
        Host.stop(server)
        dao.close()
    }

    private fun reporter(baseUrl: String) = ThirdPartyUsageReporter(
        sdkApi<ThirdPartyDataApi>(baseUrl, moshi),
        dao, AndroidNetworkConnectivityProvider(context), NetworkErrorHandler(logger, retries = 0), logger,
    )

    /**
     * A usage dated 5,000 ms for the given user, with query q1 using one provider's segment.
     */
    private fun usage(userId: String) = ThirdPartyUsage(Date(5_000), userId, mapOf("q1" to mapOf("acme-data" to listOf("coastal"))))

    /**
     * The user ids of the usages currently stored.
     */
    private fun stored() = dao.getUsages().blockingFirst().map { it.userId }

    @Test
    fun `the active queries' usage is stored, then reported when the device is online, and a refused one is dropped`() {
        val queryStates = PublishSubject.create<Pair<String, Map<String, QueryState>>>()
        val errors = ArrayList<String>()
        val tracking = ThirdPartyUsageTracker(
            queryStates,
            object : ConfigProvider {
                override fun observeConfiguration() = Observable.just(SdkConfiguration(cacheExpirySeconds = 60))
            },
            ErrorReporter(object : Logger {
                override fun debug(message: () -> String) = Unit
                override fun info(message: () -> String) = Unit
                override fun error(throwable: Throwable?, message: () -> String) {
                    errors.add(message())
                }
            }),
            dao, logger, { Date(5_000) },
        ).persistQueryUsages().subscribe()
        val used = mapOf("acme-data" to listOf("coastal"))
        // Only query 1 is true and has usage data, so only it is stored for user-1; the false
        // query 2 adds nothing.
        queryStates.onNext("user-1" to mapOf("1" to QueryState.StateSyncQueryState(true, used), "2" to QueryState.StateSyncQueryState(false)))
        // The same usage again still leaves a single user-1 row, as the single call below
        // requires.
        queryStates.onNext("user-1" to mapOf("1" to QueryState.StateSyncQueryState(true, used)))
        // A usage with an empty user id is still stored; the server later receives only user-1's.
        queryStates.onNext("" to mapOf("3" to QueryState.StateSyncQueryState(true, used)))
        // A 60,000-character segment ends with user-2 absent from the store and one error
        // reported, which the wait below expects.
        queryStates.onNext("user-2" to mapOf("4" to QueryState.StateSyncQueryState(true, mapOf("big" to listOf("x".repeat(60_000))))))
        Host.runUntil { stored().size == 2 && errors.isNotEmpty() }
        assertEquals(listOf("1" to used), dao.getUsages().blockingFirst().single { it.userId == "user-1" }.usage.toList())
        @Suppress("DEPRECATION")
        val online = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        @Suppress("DEPRECATION")
        connectivity.setActiveNetworkInfo(null)
        val reporting = reporter("${server.baseUrl}/segments/").observeConnectivity().subscribe()
        assertEquals(setOf("user-1", ""), stored().toSet())

        @Suppress("DEPRECATION")
        connectivity.setActiveNetworkInfo(online)
        // Restoring the network alone is not enough: the registered callbacks are told it is
        // available, and the reporter then sends the pending usages.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Both rows leave the store, though only user-1's reached the server: the empty-id usage
        // is dropped.
        Host.runUntil { stored().isEmpty() }
        reporting.dispose()
        tracking.dispose()
        assertEquals(listOf("user-1"), server.thirdPartyUsages.map { it.getValue("userId").jsonPrimitive.content })
        // The date 5,000 ms goes out as an ISO-8601 UTC string, through the DateAdapter added to
        // Moshi.
        assertEquals("1970-01-01T00:00:05Z", server.thirdPartyUsages.single().getValue("date").jsonPrimitive.content)
        assertEquals(1, errors.size)
    }

    @Test
    fun `a usage that can't be sent stays for a later report`() {
        val closed = ApiStubServer().start().also { it.close() }
        dao.insert(10, usage("user-1"))
        // The closed server makes the send fail, and publishPendingUsages still completes, leaving
        // the usage stored.
        reporter("${closed.baseUrl}/segments/").publishPendingUsages().blockingAwait()
        assertEquals(listOf("user-1"), stored())
    }
}
