package com.veltavo.tve

import android.Manifest
import android.content.Context
import android.os.Looper
import androidx.startup.InitializationProvider
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.luna.LunaClient
import com.veltavo.luna.tv.presentation.PlayerModalActivity
import com.veltavo.luna.tv.presentation.LunaMainActivity
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.ui.core.PlayerBuilder
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.presentation.fragments.SettingsFragment
import org.koin.core.context.GlobalContext
import com.veltavo.tve.presentation.activities.SplashActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.ApiStubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** What the device does for the app that Robolectric, its host here, leaves to the caller. */
object Host {
    /** Robolectric makes the manifest's content providers only when asked for. */
    fun startProviders() {
        Robolectric.setupContentProvider(
            InitializationProvider::class.java,
            "com.travelchannel.watcher.androidx-startup",
        )
    }

    /** Launches the app's launcher activity against the server, notifications allowed. */
    fun launchSplash(server: ApiStubServer): ActivityController<SplashActivity> {
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(SplashActivity::class.java).setup()
    }

    /**
     * A returning user's start, on to the main screen; onStarted runs once the app is up, before
     * the main screen is made.
     */
    internal fun launchMain(server: ApiStubServer, onStarted: () -> Unit = {}): LunaMainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("tve_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("first_launch_done", true).commit()
        val splash = launchSplash(server).get()
        onStarted()
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(LunaMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * Ends the app's run: Koin outlives it in Robolectric's shared class loader, and so do RxJava's
     * threads, which a disposed request may leave interrupted; they start afresh.
     */
    fun stop(server: ApiStubServer?) {
        stopKoin()
        server?.close()
        System.clearProperty("tve.api.baseUrl")
        Schedulers.shutdown()
        Schedulers.start()
    }

    /** A player built by PlayerBuilder, with the plug-ins and features, into a screen of its own; it plays the stream. */
    fun buildPlayer(streamInfo: StreamInfo, plugins: List<PlayerPlugin> = emptyList(), features: List<FeatureConfig> = emptyList()): Player {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val resolver = object : PlaybackInfoResolver {
            override fun resolve(contentMetadata: ContentMetadata) = Single.just(Playable(listOf(streamInfo)))
        }
        return PlayerBuilder(activity).setPlaybackInfoResolver(resolver).setPlugins(plugins)
            .setPlayerConfig(PlayerConfig.Builder().setFeatureConfigs(features).build()).build(container)
    }

    /**
     * A returning user's start, then the player's screen for the video, with the app's player
     * module and the ad SDK that the app makes, to whose plug-ins the test's plug-in is added.
     * serviceDown closes the server first.
     */
    fun openPlayer(server: ApiStubServer, videoId: String, serviceDown: Boolean, plugin: PlayerPlugin): PlayerModalActivity {
        launchSplash(server)
        val koin = GlobalContext.get()
        // As on the device, the player opens once the splash has the session and the config.
        runUntil { koin.get<LunaClient>().sessionManager.session != null && koin.get<GetConfigUseCase>().getConfig() != null }
        if (serviceDown) server.close()
        val adSdk = koin.get<AdSdk>()
        koin.declare<AdSdk>(object : AdSdk by adSdk {
            override val plugins = adSdk.plugins + plugin
        })
        val intent = PlayerModalActivity.newIntent(RuntimeEnvironment.getApplication(), videoId, "Desert Roads", "Travel Diaries")
        return Robolectric.buildActivity(PlayerModalActivity::class.java, intent).setup().get()
    }

    /** A copy of the stand-in server's data that a test may change. */
    fun stubDataCopy(): File =
        Files.createTempDirectory("api").toFile().also { File("stubs/stubserver/data").copyRecursively(it) }

    /**
     * Runs the main looper until the condition holds, as the device's main thread would; a step
     * also moves the device's clock on by that much each round, as a player's timers need. The
     * clock moves on only once the player's own thread has run what is due and the main looper
     * has taken what it posted, so a busy host cannot let the player run two rounds before the
     * main thread sees the first.
     */
    fun runUntil(timeoutMillis: Long = 30_000, stepMillis: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            awaitPlayerThread(end)
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis))
            Thread.sleep(10)
        }
    }

    private fun awaitPlayerThread(end: Long) {
        while (System.currentTimeMillis() < end && ShadowLooper.getAllLoopers().any {
                it.thread.name == "ExoPlayer:Playback" && it.thread.isAlive && !shadowOf(it).isIdle
            }) Thread.sleep(1)
    }
}

/** Opens the side nav's settings, then the menu's entry of that title; gives its screen. */
internal fun LunaMainActivity.openSettings(entry: String): Fragment {
    Host.runUntil { GlobalContext.get().get<LunaClient>().sessionManager.session != null }
    val sideNav = findViewById<ViewGroup>(com.veltavo.luna.tv.R.id.sideNavContainer)
    sideNav.children.single { it.findViewById<TextView>(com.veltavo.luna.tv.R.id.navTitle).text == "Settings" }.performClick()
    val settings = supportFragmentManager.findFragmentById(com.veltavo.luna.tv.R.id.contentContainer) as SettingsFragment
    val menu = settings.requireView().findViewById<RecyclerView>(com.travelchannel.watcher.R.id.gridMenuList)
    Host.runUntil { menu.childCount == 4 }
    menu.children.map { it as TextView }.single { it.text == entry }.performClick()
    Host.runUntil { settings.childFragmentManager.fragments.singleOrNull()?.isResumed == true }
    return settings.childFragmentManager.fragments.single()
}

/** Pauses the player as playback first starts, in the preroll. */
internal class PauseOnFirstPlay : PlayerPlugin {
    @Volatile
    var paused = false

    override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance {
        playerEvents.playbackStateEventsObservable.filter { it is PlaybackStateEvent.PlaybackStartedEvent }.take(1).subscribe {
            GlobalContext.get().getScope(PLAYER_SESSION).get<Player>().pause()
            paused = true
        }
        return object : PlayerPluginInstance {}
    }
}
