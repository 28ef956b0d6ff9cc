/*
 * Exercises the segments configuration path against ApiStubServer. CachingConfigApi fetches per
 * workspace and falls back to SharedPreferencesRepository once the server is closed.
 * PollingConfigProvider fetches again after the config's expiry. matchesConfig decides which
 * devices, SDK versions and app versions a config turns off. Each test gets its own copy of the
 * stub data directory, so a test may rewrite a served config file. The Retrofit api and the
 * repository share one Moshi instance built with KotlinJsonAdapterFactory.
 */
package com.welredor.android.config

import com.welredor.android.sdkApi
import android.content.Context
import com.squareup.moshi.Moshi
import com.veltavo.tve.Host
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.common.SharedPreferencesRepository
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.TimberLogger
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import stubserver.ApiStubServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SegmentsConfigTest {
    /**
     * JUnit makes a new instance for each test method, so each test writes only to its own copy.
     */
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * The base URL ends with a slash, as Retrofit needs for relative endpoint paths.
     */
    private val api = sdkApi<ConfigApi>(server.baseUrl + "/segments/", moshi)
    private val repository = SharedPreferencesRepository(
        RuntimeEnvironment.getApplication().getSharedPreferences("segments", Context.MODE_PRIVATE),
        moshi.adapter(SdkConfiguration::class.java),
    )

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `the config is fetched for the workspace and served from the cache when the server is gone`() {
        val config = CachingConfigApi(api, repository).getConfiguration("tve").blockingGet()
        assertEquals(300L, config.cacheExpirySeconds)
        assertEquals(listOf("4.*", "5.0"), config.disableOsVersions["android"])

        // test() plus awaitTerminalEvent waits for the outcome. A workspace with no stub config
        // gives exactly one HttpException.
        val unknown = CachingConfigApi(api, repository).getConfiguration("other").test().apply { awaitTerminalEvent() }
        assertTrue(unknown.errors().single() is HttpException)

        // After close, a new CachingConfigApi over the same repository must return a value equal
        // to the config cached by the first call.
        server.close()
        assertEquals(config, CachingConfigApi(api, repository).getConfiguration("tve").blockingGet())
    }

    @Test
    fun `polling fetches again when the config expires and keeps the last config when a fetch fails`() {
        // With an expiry of 1 second the provider fetches again well inside the 10 s window below.
        File(dataDir, "segments/config/tve.json").writeText("""{"cacheExpirySeconds": 1}""")
        val provider = PollingConfigProvider("tve", api, TimberLogger(), NetworkErrorHandler(TimberLogger(), retries = 0))
        val configs = TestObserver<SdkConfiguration>()
        provider.observeConfiguration().subscribe(configs)
        val polling = provider.startPolling().test()

        configs.awaitCount(1)
        val end = System.currentTimeMillis() + 10_000
        // Polls the server's counter every 20 ms for up to 10 s until a second config has been
        // served.
        while (server.segmentConfigsServed.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(2, server.segmentConfigsServed.get())
        server.close()
        // Gives polling 1.5 s with the server gone. The stream must not terminate, and configs
        // must still hold only the single SdkConfiguration(1). Neither the second served fetch nor
        // the failed one may add a value.
        polling.await(1500, TimeUnit.MILLISECONDS)

        assertFalse(polling.isTerminated)
        assertEquals(listOf(SdkConfiguration(1)), configs.values())
        polling.dispose()
    }

    @Test
    fun `the config turns the SDK off for the versions it names`() {
        val config = SdkConfiguration(
            cacheExpirySeconds = 300,
            disableOsVersions = mapOf("amazon" to listOf("5.*")),
            disableSdkVersions = listOf("0.9.*"),
            disableAppVersions = mapOf("com.travelchannel.*" to listOf("1.0.?")),
        )
        // A local helper whose defaults describe a device this config leaves on. Each assert below
        // changes one or two arguments.
        fun matches(manufacturer: String = "Google", os: String = "14", appId: String = "com.travelchannel.watcher",
                    app: String = "2.0", sdk: String = "1.2.0") = matchesConfig(manufacturer, os, appId, app, sdk, config)

        assertTrue(matches())
        assertFalse(matches(os = "4.4.2"))  // the default android list, as the config names none
        assertTrue(matches(os = "14.0"))    // a pattern matches the whole version only
        // "Amazon" matches the "amazon" key here, and 5.1 fits 5.*. On the next line os 4 does not
        // fit, so the SDK stays on.
        assertFalse(matches(manufacturer = "Amazon", os = "5.1"))
        assertTrue(matches(manufacturer = "Amazon", os = "4"))
        assertFalse(matches(sdk = "0.9.3"))
        // The app id fits com.travelchannel.*, and 1.0.7 fits 1.0.? with one character at the ?.
        // 1.0.10 has two characters there, so it does not match and stays on.
        assertFalse(matches(app = "1.0.7"))
        assertTrue(matches(app = "1.0.10"))
        // The same app version under an app id outside com.travelchannel.* is not turned off.
        assertTrue(matches(appId = "com.other.app", app = "1.0.7"))
    }
}
