/*
 * Declares the player's dependency graph with koin. Root factories give a new media source, volume
 * listener or audio-focus handler on each request. The scope block makes one instance of each part
 * per session scope, shared by every part in that scope that resolves it. The lifecycle manager,
 * config and resolver come from the builder's declarations into the scope, so parts that get()
 * them can only be resolved after build has declared them. Resolving Player pulls in the wrapper,
 * starts the image-track manager and links cast events to the bus, so Player is where the graph is
 * entered.
 */
package com.veltavo.player.ui.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import castdevice.StandInCastDevice
import com.veltavo.player.DefaultPlayer
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.castsender.RemotePlayerEventBus
import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.errors.recovery.ErrorRecoveryHandler
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistry
import com.veltavo.player.errors.recovery.ErrorRecoveryManager
import com.veltavo.player.errors.recovery.usecases.AudioRouteRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.AudioRouteUseCase
import com.veltavo.player.errors.recovery.usecases.CodecRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.DelegateRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.DrmRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.ErrorRecoveryResolver
import com.veltavo.player.errors.recovery.usecases.ErrorRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.FallbackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.LicenseRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.NetworkRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.PlaybackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.RendererRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.StopPlaybackUseCase
import com.veltavo.player.errors.recovery.usecases.StreamSwitchRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.SurfaceRecoveryUseCase
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.DvrTimeTracker
import com.veltavo.player.exoplayer.DvrTracker
import com.veltavo.player.exoplayer.ExoPlayerAnalyticsListenerRegistry
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.ObservableDashManifestParser
import com.veltavo.player.exoplayer.ExoPlayheadProvider
import com.veltavo.player.exoplayer.SeekMediator
import com.veltavo.player.exoplayer.VolumeAwarePlayerListener
import com.veltavo.player.legacy.adtech.TimelineUpdateEventGenerator
import com.veltavo.player.timelinemanager.TimelineFeatureConfig
import com.veltavo.player.timelinemanager.TimelineManager
import com.veltavo.player.manifest.metadata.ManifestMetadataGetterFactory
import com.veltavo.player.manifest.metadata.ManifestMetadataUpdaterFactory
import com.veltavo.player.manifest.timeline.ExoPlayerTimelineDataProvider
import com.veltavo.player.mediasession.MediaSessionWrapper
import com.veltavo.player.playbackinfo.MediaItemResolver
import com.veltavo.player.pref.PlayerUserPreferenceManager
import com.veltavo.player.timeline.PlayerTimeConversion
import com.veltavo.player.timeline.PlayerTimelineAdUtil
import com.veltavo.player.tracks.PreferredAudioMimeTypesHolder
import com.veltavo.player.tracks.TrackControls
import com.veltavo.player.tracks.TrackHelper
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.tracks.TrackSelector
import com.veltavo.player.tracks.audio.AudioTrackManager
import com.veltavo.player.tracks.image.ImageTrackManager
import com.veltavo.player.tracks.text.ForcedTextTrackHolder
import com.veltavo.player.tracks.text.TextTrackManager
import com.veltavo.player.utils.AudioFocusHandler
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import com.veltavo.player.utils.SystemVolumeChangeObserver
import com.veltavo.player.utils.VideoRenditionChangeEventHelper
import com.veltavo.player.utils.lifecycle.ContainerLifecycleManager
import com.veltavo.player.utils.playback.PlaybackStoppedUseCase
import com.veltavo.player.utils.session.PlaybackSessionIdProvider
import com.veltavo.player.volume.VolumeControls
import com.veltavo.player.remoteconfig.RemoteConfigManager
import org.koin.core.module.dsl.scopedOf
import org.koin.dsl.bind
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.Calendar

/** The player session's scope: a built player and its parts live in it until the player is destroyed. */
const val PLAYER_SESSION = "playerSession"

/**
 * The player's parts. The ones that outlive a session (the media source, the volume and the audio
 * focus) are in the root; the rest are made once per player session, in its scope. The session
 * gets its container's lifecycle, its config, the app's resolver and a cast player from the builder.
 */
internal fun playerModule(context: Context) = module {
    // Made anew for each stream, with the StreamInfo passed as a koin parameter. Although declared
    // in the root, it reaches into the open session scope for the parser, so it can only be
    // resolved while a player session exists.
    factory<MediaSource> { (streamInfo: StreamInfo) ->
        val mediaItem = androidx.media3.common.MediaItem.fromUri(streamInfo.url)
        // A DASH stream's manifests go through the session's parser, which hands them on.
        if (streamInfo.mediaRepresentationType == MediaRepresentationType.DASH) {
            DashMediaSource.Factory(DefaultDataSource.Factory(context))
                .setManifestParser(getScope(PLAYER_SESSION).get<ObservableDashManifestParser>())
                .createMediaSource(mediaItem)
        } else {
            // Streams that are not DASH use the default factory, which picks the source type from
            // the URI.
            DefaultMediaSourceFactory(context).createMediaSource(mediaItem)
        }
    }
    // Root factories: each get makes a new instance that is not tied to the session.
    factory { VolumeAwarePlayerListener(SystemVolumeChangeObserver(context)) }
    factory { AudioFocusHandler(context) }

    scope(named(PLAYER_SESSION)) {
        // One EventBus is both the publisher and the consumer. Events published through
        // EventPublisher therefore reach every EventConsumer in the same session.
        scoped { EventBus() }
        scoped<EventPublisher> { get<EventBus>() }
        scoped<EventConsumer> { get<EventBus>() }
        scoped { OverlayEvents() }
        scoped { PlayerStateManager(get()) }
        scoped { TimelineUpdateEventGenerator(get()) }
        scoped { TimelineManager(get(), get(), get()) }
        scoped { TimelineFeatureConfig() }
        scoped { PlayerTimelineAdUtil() }
        scoped { PlayerTimeConversion(get()) }
        scoped { ExoPlayerAnalyticsListenerRegistry() }
        scoped { VideoRenditionChangeEventHelper(get()) }
        scoped { ErrorRecoveryRegistry() }
        // Each recovery has its own handler, as it clears its handler's callbacks.
        factory { Handler(Looper.getMainLooper()) }
        scopedOf(::AudioRouteRecoveryUseCase)
        scopedOf(::AudioRouteUseCase)
        scopedOf(::CodecRecoveryUseCase)
        scopedOf(::DelegateRecoveryUseCase)
        scopedOf(::DrmRecoveryUseCase)
        scopedOf(::ErrorRecoveryUseCase)
        // The use case is resolved only when the resolver first reads it, not when the resolver is
        // made.
        scoped { ErrorRecoveryResolver(lazy { get<ErrorRecoveryUseCase>() }) }
        scopedOf(::FallbackRecoveryUseCase)
        scopedOf(::LicenseRecoveryUseCase)
        scopedOf(::NetworkRecoveryUseCase)
        scopedOf(::PlaybackRecoveryUseCase)
        scopedOf(::RendererRecoveryUseCase)
        scopedOf(::StopPlaybackUseCase)
        scopedOf(::StreamSwitchRecoveryUseCase)
        scopedOf(::SurfaceRecoveryUseCase)
        // RemoteConfigManager is constructed here rather than resolved, so each session's recovery
        // manager has its own.
        scoped<ErrorRecoveryHandler> { ErrorRecoveryManager(RemoteConfigManager(), get()) }
        // Its eight dependencies are resolved by type from this scope. The builder registers it
        // with the lifecycle manager, and both track managers take it.
        scoped { ExoPlayerEventHandler(get(), get(), get(), get(), get(), get(), get(), get()) }
        scoped { SeekMediator() }
        // One instance answers for CastInteractor and, through the next line, for RemotePlayer,
        // within a session.
        scoped { StandInCastDevice() } bind CastInteractor::class
        scoped<RemotePlayer> { get<StandInCastDevice>() }
        scoped { RemotePlayerEventBus(get()) }
        scoped { PlaybackStoppedUseCase(get()) }
        scoped { MediaSessionWrapper(context) }
        scoped { ClosedCaptionsManagerWrapper(context) }
        scoped { ManifestMetadataUpdaterFactory() }
        scoped { ManifestMetadataGetterFactory(get()) }
        scoped { ExoPlayerTimelineDataProvider() }
        scoped { ObservableDashManifestParser() }
        // Takes the same scoped parser that the DASH media source uses, so both work with the same
        // manifests.
        scoped { ImageTrackManager(get(), get<ObservableDashManifestParser>(), get(), get()) }
        // The wrapper must be passed as a parameter at the first resolve. Because the definition
        // is scoped, later resolves return that first instance whatever they pass.
        scoped<PlayheadDataProvider> { (wrapper: ExoPlayerWrapper) -> ExoPlayheadProvider(wrapper, get()) }
        // One track selector per session, made with the module's context.
        scoped { DefaultTrackSelector(context) }
        // A factory: every get builds a new ExoPlayer, and all of them share the one scoped
        // DefaultTrackSelector above.
        factory<ExoPlayer> { ExoPlayer.Builder(context).setTrackSelector(get<DefaultTrackSelector>()).build() }
        scoped { PlayerUserPreferenceManager(get<PlayerConfig>().userPreferences) }
        // Reads the lifecycle options of the manager that the builder declared, so resolving it
        // before that declaration fails.
        scoped { TrackSelectionController(get(), TrackHelper, PreferredAudioMimeTypesHolder(), get<ContainerLifecycleManager>().lifecycleOptions) }
        // Audio and captions share one TrackSelector, whose user choices are keyed by track kind,
        // so the two choices do not collide. The caption manager's forced-track holder is given
        // the audio manager's state subject.
        scoped {
            val selector = TrackSelector()
            val audio = AudioTrackManager(get<ExoPlayerEventHandler>(), get(), get<TrackSelectionController>(), selector, get(), get())
            val captions = TextTrackManager(
                get<ExoPlayerEventHandler>(), get(), get<TrackSelectionController>(), selector, get(), ForcedTextTrackHolder(audio.stateSubject), get(),
            )
            // TrackControls' init calls initialize(false) on both managers, so resolving this
            // definition starts both.
            TrackControls(audio, captions)
        }
        // A factory: each get makes a new tracker with a fresh Calendar set to the current time.
        factory<DvrTracker> {
            DvrTimeTracker(get(), get(), Calendar.getInstance(), get<ContainerLifecycleManager>().lifecycleOptions, get())
        }
        // The last argument is the config's safe-zone observable, which the builder starts
        // observing once the surface view is in the container.
        scoped {
            ExoPlayerWrapper(
                get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
                get<PlayerConfig>().safeZoneConfigObservable,
            )
        }
        scoped<Player> {
            val wrapper = get<ExoPlayerWrapper>()
            // The image tracks follow the stream's manifests from the player's start, and the
            // player follows the cast receiver's events.
            get<ImageTrackManager>()
            get<RemotePlayerEventBus>().castRemotePlayerEventObservable.subscribe(get<EventBus>()::publish)
            // One playback id per load, for the player's events and the playables it resolves.
            val sessionIds = PlaybackSessionIdProvider()
            DefaultPlayer(
                wrapper,
                MediaItemResolver(get(), get(), sessionIds),
                get(),
                get(),
                get(),
                get(),
                get(),
                VolumeControls(wrapper),
                get(),
                sessionIds,
                get(),
                get(),
                null,
            )
        }
    }
}
