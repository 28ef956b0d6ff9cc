/*
 * Checks how SplashViewModel maps failures and a loaded config to splash states. The view model is
 * built directly over a real LunaClient with a fresh SessionManager and OkHttpClient. The first
 * test feeds errors to displayError. The second runs a full startSession against a stub server
 * whose config sets a minimum version. Koin is stopped after each test so that no global context
 * carries into the next one.
 */
package com.veltavo.tve.presentation.viewmodel

import com.veltavo.luna.LunaClient
import com.veltavo.luna.SessionManager
import com.veltavo.tve.Host
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.presentation.SplashScreenState
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import java.io.File
import java.io.IOException
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {
    private val lunaClient = LunaClient(OkHttpClient(), SessionManager())
    /**
     * The trailing 3 is passed as is. The second test's config sets minVersionCode to 4.
     */
    private val viewModel = SplashViewModel(lunaClient, GetConfigUseCase(lunaClient), EventTracker(), 3)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `errors show their own splash states`() {
        // The status code picks the state: 403 gives GeoBlocked and 503 gives Unavailable. The
        // IOException below falls to Error, and the same instance is published on errorStatus.
        viewModel.displayError(LunaClient.ApiException(403, "geo"))
        assertSame(SplashScreenState.GeoBlocked, viewModel.splashState.value)
        viewModel.displayError(LunaClient.ApiException(503, "down"))
        assertSame(SplashScreenState.Unavailable, viewModel.splashState.value)
        val error = IOException("no network")
        viewModel.displayError(error)
        assertSame(SplashScreenState.Error, viewModel.splashState.value)
        assertSame(error, viewModel.errorStatus.value)
    }

    @Test
    fun `an app older than the config's minimum version must update`() {
        val dataDir = Files.createTempDirectory("api").toFile()
        // The server serves from dataDir. The stock api.json is copied in, and config.json is
        // written with only a versions block.
        File("stubs/stubserver/data/api.json").copyTo(File(dataDir, "api.json"))
        File(dataDir, "config.json").writeText("""{"versions": {"minVersionCode": 4, "ctaText": "Get it"}}""")
        ApiStubServer(dataDir).start().use { server ->
            viewModel.startSession("go", server.baseUrl, "trav", "key", "device-1", "")
            // The wait runs inside use, so the server stays up until the state leaves Loading. The
            // asserts run after the server is closed.
            Host.runUntil { viewModel.splashState.value != SplashScreenState.Loading }
        }
        assertSame(SplashScreenState.UpdateRequired, viewModel.splashState.value)
        assertEquals("Get it", viewModel.versions?.ctaText)
        // linkState is expected to stay null when the update gate is reached.
        assertEquals(null, viewModel.linkState.value)
    }
}
