/*
 * Tests ScriptLoader and LazyDeviceIdProvider over SharedPreferences. The script for a workspace
 * comes from an OkHttp-based endpoint lambda and is stored through
 * SharedPreferencesFetchTimeRepository. Configs reach the loader through a BehaviorSubject behind
 * ConfigProvider, so the test decides when a refresh interval takes effect. Stored values are JSON
 * strings, read back with the same Moshi String adapter.
 */
package com.welredor.android.engine

import android.content.Context
import com.squareup.moshi.Moshi
import com.veltavo.tve.Host
import com.welredor.android.common.SharedPreferencesFetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.TimberLogger
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScriptLoaderTest {
    private val dataDir = Host.stubDataCopy()
    private val server = ApiStubServer(dataDir).start()
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("segments", Context.MODE_PRIVATE)
    private val adapter = Moshi.Builder().build().adapter(String::class.java)
    /**
     * It starts empty, so no config is seen until a test calls onNext.
     */
    private val configs = BehaviorSubject.create<SdkConfiguration>()
    private val configProvider = object : ConfigProvider {
        override fun observeConfiguration() = configs
    }
    private val client = OkHttpClient()
    private val scriptEndpoint = { workspace: String ->
        Single.fromCallable {
            // The blocking call runs inside fromCallable, so each subscription makes a fresh
            // request. use closes the response.
            client.newCall(Request.Builder().url("${server.baseUrl}/segments/script/$workspace").build()).execute().use {
                // A non-2xx status becomes an error of the Single. So does the IOException thrown
                // by execute once the server is closed.
                if (!it.isSuccessful) throw IOException("script: ${it.code}")
                it.body!!.string()
            }
        }
    }

    @After
    fun tearDown() = Host.stop(server)

    /**
     * Each call builds a new loader over the same preferences, so a later loader sees what an
     * earlier one stored.
     */
    private fun loader() = ScriptLoader("tve", SharedPreferencesFetchTimeRepository(preferences, "script", adapter),
        configProvider, NetworkErrorHandler(TimberLogger(), retries = 0), scriptEndpoint)

    @Test
    fun `the script is fetched and kept, and the kept one is used when the server is gone`() {
        val script = File(dataDir, "segments/script/tve.js").readText().trim()
        val first = loader()
        val syncing = first.syncScripts().test()
        assertEquals(script, first.latestScriptStream.blockingFirst())
        // The preference holds the script JSON-encoded as a string, so it is decoded before
        // comparing.
        assertEquals(script, adapter.fromJson(preferences.getString("script", null)!!))
        syncing.dispose()

        server.close()
        // With the server closed this loader's fetch fails, yet latestScriptStream must still give
        // the stored script.
        val offline = loader()
        val offlineSync = offline.syncScripts().test()
        assertEquals(script, offline.latestScriptStream.blockingFirst())
        offlineSync.dispose()
    }

    @Test
    fun `the script is fetched again at the config's interval`() {
        val first = loader()
        val syncing = first.syncScripts().test()
        first.latestScriptStream.blockingFirst()
        // The served script changes only after the first one arrived. The new text can therefore
        // come only from a later fetch.
        File(dataDir, "segments/script/tve.js").writeText("function query() { return {}; }")
        // A 1-second script refresh interval. The filter below waits up to 10 s for the new text
        // to appear.
        configs.onNext(SdkConfiguration(cacheExpirySeconds = 300, scriptRefreshIntervalSeconds = 1))
        assertEquals("function query() { return {}; }",
            first.latestScriptStream.filter { it.startsWith("function query()") }.timeout(10, TimeUnit.SECONDS).blockingFirst())
        syncing.dispose()
    }

    @Test
    fun `the device id is made once and kept`() {
        val repository = SharedPreferencesFetchTimeRepository(preferences, "device_id", adapter)
        var made = 0
        // Counts calls, so the test can show the generator runs once across two providers sharing
        // one repository.
        val generator = { "device-${++made}" }
        assertEquals("device-1", LazyDeviceIdProvider(repository, generator).deviceId.deviceId)
        assertEquals("device-1", LazyDeviceIdProvider(repository, generator).deviceId.deviceId)
        assertEquals(1, made)
    }
}
