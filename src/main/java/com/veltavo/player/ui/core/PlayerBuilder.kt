/*
 * Assembles one player session from the settings that the setter chain gathers. build refuses to
 * run while a session exists, loads the player module, and opens the session scope. It declares
 * into that scope the screen-lifecycle manager, the config, the resolver and an optional cast
 * controller, which the module's definitions then resolve. It then adds the video surface and the
 * sorted overlays to the container, creates the plug-in instances, registers a teardown, and
 * announces the new container. The setters may be called in any order before build.
 */
package com.veltavo.player.ui.core

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.veltavo.common.ActivityFinder
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.core.SurfaceType
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.ExistingPlayerException
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.timelinemanager.TimelineManager
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.player.utils.lifecycle.ContainerLifecycleManager
import com.veltavo.player.utils.lifecycle.LifecycleAware
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.qualifier.named

/**
 * Builds a player into a container view: it opens the player session, puts the video and then the
 * overlays (by layer, then priority) into the container, and starts each plug-in's instance. The
 * session, its overlays and its plug-ins end when the container's screen is destroyed or the
 * player is.
 */
class PlayerBuilder(private val context: Context) {
    /**
     * Defaults to a config built with no settings. The resolver has no default, and build fails
     * without it.
     */
    private var playerConfig: PlayerConfig = PlayerConfig.Builder().build()
    private var playbackInfoResolver: PlaybackInfoResolver? = null
    private var castSenderController: RemotePlayer? = null
    private var plugins: List<PlayerPlugin> = emptyList()
    private var overlays: List<PlayerOverlay> = emptyList()

    fun setPlayerConfig(playerConfig: PlayerConfig) = apply { this.playerConfig = playerConfig }

    fun setPlaybackInfoResolver(playbackInfoResolver: PlaybackInfoResolver) =
        apply { this.playbackInfoResolver = playbackInfoResolver }

    fun setCastSenderController(castSenderController: RemotePlayer) =
        apply { this.castSenderController = castSenderController }

    fun setPlugins(plugins: List<PlayerPlugin>) = apply { this.plugins = plugins }

    fun setOverlays(overlays: List<PlayerOverlay>) = apply { this.overlays = overlays }

    fun build(container: ViewGroup): Player {
        val koin = DebugSettings.koin
        // While a session scope is open, build throws before anything is loaded or declared, so
        // only one session exists at a time.
        koin.getScopeOrNull(PLAYER_SESSION)?.let { throw ExistingPlayerException(it.get()) }
        koin.loadModules(listOf(playerModule(context.applicationContext)))
        // The container's context is followed to its activity, which must be a LifecycleOwner; the
        // check fails if it is not.
        val screen = checkNotNull(ActivityFinder.findActivity(container.context) as? LifecycleOwner) {
            "The player's container must be in a screen with a lifecycle."
        }
        val resolver = checkNotNull(playbackInfoResolver) { "The player needs a PlaybackInfoResolver." }
        // These declarations must come before the first get. Scoped definitions such as the track
        // selection controller, the DVR tracker and the preference manager read the lifecycle
        // manager and the config from this scope.
        val session = koin.createScope(PLAYER_SESSION, named(PLAYER_SESSION))
        val lifecycleManager = ContainerLifecycleManager(screen.lifecycle, session)
        session.declare(lifecycleManager)
        session.declare(playerConfig)
        session.declare(resolver)
        castSenderController?.let { session.declare(it) }

        // Resolving Player creates the wrapper and its dependencies. The next get of
        // ExoPlayerWrapper returns that same scoped instance.
        val player = session.get<Player>()
        val wrapper = session.get<ExoPlayerWrapper>()
        lifecycleManager.register(wrapper)
        lifecycleManager.register(session.get<ExoPlayerEventHandler>())
        lifecycleManager.register(session.get<TimelineManager>())
        container.addView(
            wrapper.createContainerView(container.context, SurfaceType.SURFACE_VIEW),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        wrapper.observeSafeZoneConfig()
        // Overlays are sorted by layer in enum order (CONTENT lowest), then by ascending priority.
        // Views added later draw on top, so a DIALOG overlay with priority 0 sits above a CONTROLS
        // overlay with priority 5.
        overlays.sortedWith(compareBy({ it.getLayer() }, { it.getPriority() })).forEach {
            it.bind(player)
            // Tagged with its id, so that an overlay can turn the others on and off.
            container.addView(it.getView().apply { tag = it.getId() })
        }
        val pluginInstances = plugins.map { it.createInstance(player.events, session.get<OverlayEvents>()) }
        val eventPublisher = session.get<EventPublisher>()
        lifecycleManager.register(object : LifecycleAware {
            override val compositeDisposable = CompositeDisposable()

            override fun onDestroy(lifecycleEvent: LifecycleEvent.DestroyEvent) {
                overlays.forEach { container.removeView(it.getView()); it.release() }
                // The plug-ins hear of the teardown before they are released.
                eventPublisher.publish(lifecycleEvent)
                pluginInstances.forEach { it.release() }
            }
        })
        // Published last, once the surface, the overlays, the plug-ins and the teardown are all in
        // place.
        session.get<EventPublisher>().publish(PlaybackStateEvent.ContainerCreatedEvent())
        return player
    }
}
