/*
 * Builds the ad SDK a player consumes. createSdk passes its config, session state and a set of
 * replaceable bootstrap functions into a private DefaultAdTechSdk. That class converts the session
 * StateFlow into a shared nullable-model flow and an Rx Observable, both running in its own
 * coroutine scope. It then derives optional modules, plugins and overlays from which
 * config.modules sections are non-null. Most members are lazy, so only the session plumbing, the
 * Brightline flag flow, Google PAL and the beaconing telemetry are built at construction. The rest
 * waits until plugins, overlays or streamResolver is first read.
 */
package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.bootstrap.bootstrapComscoreModule
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.services.DefaultSharedPreferencesStorageProvider
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.googlepal.GooglePalConfig
import com.veltavo.adtech.googlepal.GooglePalFactory
import com.veltavo.adtech.googlepal.GooglePalProvider
import com.veltavo.adtech.googlepal.core.createNonceRequestFlow
import com.veltavo.adtech.googlepal.core.createPalEnabledFlow
import com.veltavo.adtech.googlepal.core.toPalAppMetadata
import com.veltavo.adtech.kantar.bootstrapKantarModule
import com.veltavo.adtech.kantar.config.KantarClientConfig
import com.veltavo.adtech.kantar.module.KantarTelemetry
import com.veltavo.adtech.nielsen.dcr.NielsenDCRConfig
import com.veltavo.adtech.nielsen.dcr.bootstrapNielsenDCRModule
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenDCRTelemetry
import com.veltavo.adtech.sdk.AdTechSdkDependencies
import com.veltavo.adtech.sdk.create
import com.veltavo.adtech.sdk.ad.ui.telemetry.AdInteractionTelemetry
import com.veltavo.adtech.sdk.bolt.BoltAdsService
import com.veltavo.adtech.sdk.bolt.toBoltConfig
import com.veltavo.adtech.sdk.brightline.BrightlineOverlay
import com.veltavo.adtech.sdk.brightline.createBrightlineEnabledFlow
import com.veltavo.adtech.sdk.brightline.toBrightlineConfig
import com.veltavo.adtech.sdk.comscore.compat.toComscoreMetadata
import com.veltavo.adtech.sdk.compat.AdTechCompatPlayerViewSizeProvider
import com.veltavo.adtech.sdk.compat.AdTechCompatPluginConfig
import com.veltavo.adtech.sdk.compat.bootstrapAdTechCompatPluginCreator
import com.veltavo.adtech.sdk.core.plugin.LinearAdProgressPlugin
import com.veltavo.adtech.sdk.defaultsdk.services.shareSessions
import com.veltavo.adtech.sdk.defaultsdk.services.toSessionObservable
import com.veltavo.adtech.sdk.gemius.GemiusPlugin
import com.veltavo.adtech.sdk.gemius.createLegacyGemiusPlugin
import com.veltavo.adtech.sdk.googlepal.GooglePalPlugin
import com.veltavo.adtech.sdk.googlepal.telemetry.GooglePalTelemetryAdapter
import com.veltavo.adtech.sdk.kantar.compat.toKantarClientConfig
import com.veltavo.adtech.sdk.nielsen.dcr.compat.toNielsenDCRConfig
import com.veltavo.adtech.sdk.nielsen.dcr.telemetry.NielsenDcrApiErrorReporter
import com.veltavo.adtech.sdk.openmeasurement.OpenMeasurementPlugin
import com.veltavo.adtech.sdk.openmeasurement.plugin.OpenMeasurementPluginConfig
import com.veltavo.adtech.sdk.pauseads.PauseAdsOverlay
import com.veltavo.adtech.sdk.pauseads.telemetry.PauseAdsTelemetryReporter
import com.veltavo.adtech.sdk.pauseads.toPauseAdsConfig
import com.veltavo.adtech.sdk.serversidead.ServerSideAdOverlayFactory
import com.veltavo.adtech.sdk.sonic.SonicPlaybackRequestBuilder
import com.veltavo.adtech.sdk.telemetry.SsaiBeaconingReporter
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.MinimalVerbosityEventSink
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.kantar.KantarTelemetryAdapter
import com.veltavo.adtech.sdk.ticketstub.TicketStubOverlay
import com.veltavo.adtech.sdk.videoview.createLegacyVideoViewModule
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.bootstrapClientSideBeaconingModule
import com.veltavo.adtech.verizon.ping.bootstrapPingModule
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.ui.common.overlay.PlayerOverlay as Overlay
import com.ralranex.adtech.ad.ui.ServerSideAdOverlay
import com.ralranex.gmss.DynamicAdFetcher
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import timber.log.Timber

/**
 * Holds no state. Each createSdk call returns a new, independent SDK instance with its own
 * coroutine scope.
 */
object AdTechSdkFactory {

    /**
     * JvmStatic lets Java call AdTechSdkFactory.createSdk directly. Default arguments are
     * evaluated on every call, so omitting commonAdTechSdkDependencies builds a fresh dependency
     * set from config and appContext each time. Every bootstrap parameter defaults to the matching
     * module entry point and can be replaced by any function with the same shape.
     */
    @JvmStatic
    @Suppress("LongParameterList")
    fun createSdk(
        config: AdTechConfig,
        sessionFlow: StateFlow<SessionState>,
        appContext: Context,
        eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
        dynamicAdFetcher: DynamicAdFetcher? = null,
        telemetryCollectors: List<TelemetrySink>? = null,
        welredorSegmentsProvider: WelredorSegmentsProvider? = null,
        commonAdTechSdkDependencies: AdTechSdkDependencies = create(
            config = config,
            appContext = appContext,
        ),
        adSparxModuleBootstrapper: (networkService: NetworkService) -> AdModule.AdModuleFactory
            = AdSparxModuleBootstrapper::bootstrap,
        clientSideBeaconingModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService,
            ssaiBeaconingTelemetry: BeaconingTelemetry?
        ) -> AdModule.AdModuleFactory = ::bootstrapClientSideBeaconingModule,
        eventStreamModuleBootstrapper: (
            deviceType: DeviceType,
            eventStreamsCallbacks: AdTechEventStreamsCallbacks,
        ) -> AdModule.AdModuleFactory = EventStreamModuleBootstrapper::bootstrap,
        nielsenDcrModuleBootstrapper: (
            nielsenDCRConfig: NielsenDCRConfig,
            networkService: NetworkService,
            networkConnectionStateProvider: NetworkConnectionStateProvider,
            sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
            trackingEnabled: Boolean,
            telemetry: NielsenDCRTelemetry?,
        ) -> AdModule.AdModuleFactory = ::bootstrapNielsenDCRModule,
        googlePalBootstrapper: GooglePalFactory = GooglePalProvider.getFactory(),
        videoViewModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService,
            telemetry: TelemetryDispatcher?,
        ) -> AdModule.AdModuleFactory = ::createLegacyVideoViewModule,
        comscoreBootstrapper: (
            comscoreMetadata: ComscoreMetadata,
            context: Context,
            playerViewSizeProvider: PlayerViewSizeProvider,
        ) -> AdModule.AdModuleFactory = ::bootstrapComscoreModule,
        adTechCompatPluginBootstrapper: (
            config: AdTechCompatPluginConfig,
            sessionDetails: Observable<SessionModel>,
            modules: List<AdModule.AdModuleFactory>,
            playerViewSizeProvider: AdTechCompatPlayerViewSizeProvider,
            eventCallback: AdTechEventStreamsCallbacks?,
        ) -> PlayerPlugin = ::bootstrapAdTechCompatPluginCreator,
        kantarModuleBootstrapper: (
            playerViewSizeProvider: PlayerViewSizeProvider,
            context: Context,
            clientConfig: KantarClientConfig,
            telemetry: KantarTelemetry?,
            enabled: Boolean,
        ) -> AdModule.AdModuleFactory = ::bootstrapKantarModule,
        pingModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService,
        ) -> AdModule.AdModuleFactory = ::bootstrapPingModule,
    ): AdSdk = DefaultAdTechSdk(
        dependencies = commonAdTechSdkDependencies,
        config = config,
        sessionFlow = sessionFlow,
        telemetryCollectors = telemetryCollectors,
        appContext = appContext,
        eventStreamModuleBootstrapper = eventStreamModuleBootstrapper,
        googlePalBootstrapper = googlePalBootstrapper,
        eventStreamsCallbacks = eventStreamsCallbacks,
        comscoreBootstrapper = comscoreBootstrapper,
        adSparxModuleBootstrapper = adSparxModuleBootstrapper,
        clientSideBeaconingModuleBootstrapper = clientSideBeaconingModuleBootstrapper,
        pingModuleBootstrapper = pingModuleBootstrapper,
        videoViewModuleBootstrapper = videoViewModuleBootstrapper,
        adTechCompatPluginBootstrapper = adTechCompatPluginBootstrapper,
        kantarModuleBootstrapper = kantarModuleBootstrapper,
        nielsenDcrModuleBootstrapper = nielsenDcrModuleBootstrapper,
        dynamicAdFetcher = dynamicAdFetcher,
        welredorSegmentsProvider = welredorSegmentsProvider,
    )

    /**
     * Unqualified members used below, such as networkService and connectionStateProvider, are
     * inherited interface members. Those declared by AdTechSdkDependencies forward to
     * dependencies. The instance itself is handed to the Gemius and ad-overlay creators, so they
     * see it through both interfaces.
     */
    private class DefaultAdTechSdk(
        private val dependencies: AdTechSdkDependencies,
        private val config: AdTechConfig,
        sessionFlow: StateFlow<SessionState>,
        telemetryCollectors: List<TelemetrySink>?,
        private val appContext: Context,
        googlePalBootstrapper: GooglePalFactory,
        private val eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
        comscoreBootstrapper: (
            comscoreMetadata: ComscoreMetadata,
            context: Context,
            playerViewSizeProvider: PlayerViewSizeProvider,
        ) -> AdModule.AdModuleFactory,
        adSparxModuleBootstrapper: (networkService: NetworkService) -> AdModule.AdModuleFactory,
        clientSideBeaconingModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService,
            ssaiBeaconingTelemetry: BeaconingTelemetry?
        ) -> AdModule.AdModuleFactory,
        pingModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService
        ) -> AdModule.AdModuleFactory,
        videoViewModuleBootstrapper: (
            beaconingConfig: SsaiBeaconingConfig,
            networkService: NetworkService,
            telemetry: TelemetryDispatcher?,
        ) -> AdModule.AdModuleFactory,
        adTechCompatPluginBootstrapper: (
            config: AdTechCompatPluginConfig,
            sessionDetails: Observable<SessionModel>,
            modules: List<AdModule.AdModuleFactory>,
            playerViewSizeProvider: AdTechCompatPlayerViewSizeProvider,
            eventCallbacks: AdTechEventStreamsCallbacks?,
        ) -> PlayerPlugin,
        kantarModuleBootstrapper: (
            playerViewSizeProvider: PlayerViewSizeProvider,
            context: Context,
            clientConfig: KantarClientConfig,
            telemetry: KantarTelemetry?,
            enabled: Boolean,
        ) -> AdModule.AdModuleFactory,
        eventStreamModuleBootstrapper: (
            deviceType: DeviceType,
            eventStreamsCallbacks: AdTechEventStreamsCallbacks,
        ) -> AdModule.AdModuleFactory,
        nielsenDcrModuleBootstrapper: (
            nielsenDCRConfig: NielsenDCRConfig,
            networkService: NetworkService,
            networkConnectionStateProvider: NetworkConnectionStateProvider,
            sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
            trackingEnabled: Boolean,
            telemetry: NielsenDCRTelemetry?,
        ) -> AdModule.AdModuleFactory,
        private val dynamicAdFetcher: DynamicAdFetcher?,
        private val welredorSegmentsProvider: WelredorSegmentsProvider?,
    ) : AdSdk, AdTechSdkDependencies by dependencies {

        // Kotlin runs init blocks and property initializers in declaration order, so this log line
        // runs before any property below exists.
        init {
            Timber.tag("AdTechSdk").d("Creating default AdTechSdk. Device = ${config.deviceType}")
        }

        // Shared by the session flow, the Brightline flag and Google PAL. It must stay declared
        // above them: initializers run top to bottom, and a scope declared later would still be
        // null when those initializers read it.
        private val scope = CoroutineScope(kotlinx.coroutines.Dispatchers.Default)

        // Every other session source in this class derives from this flow, so it must be
        // initialized before them.
        private val sessionModelFlow: StateFlow<SessionModel?> = sessionFlow.shareSessions(scope)

        // An Rx view of the same sessions, typed non-null unlike the flow. It goes to the compat
        // plugin, pause ads, Open Measurement, Bolt and the Sonic request builder.
        private val sessionObservable: Observable<SessionModel> = sessionModelFlow.toSessionObservable()

        // Telemetry exists only when the config has a telemetry section. In that case
        // MinimalVerbosityEventSink is always appended after the caller's sinks. For example,
        // collectors [A] give sinks [A, minimal], and null collectors give [minimal]. When
        // telemetry is null, every adapter below built through telemetry?.let is also null.
        private val telemetry: TelemetryDispatcher? by lazy {
            if (config.modules.telemetry != null) {
                DefaultTelemetry((telemetryCollectors ?: emptyList()) + MinimalVerbosityEventSink())
            } else {
                null
            }
        }

        // One storage provider is shared by Google PAL, Nielsen DCR and the Sonic builder. Because
        // googlePal is eager, the provider is created at construction whenever PAL is configured.
        private val sharedPreferencesStorage by lazy { DefaultSharedPreferencesStorageProvider(appContext) }

        // Built eagerly from the session flow and handed to the Brightline overlay as its enabled
        // switch.
        private val brightlineEnabled: StateFlow<Boolean> = createBrightlineEnabledFlow(sessionModelFlow, scope)

        // Built eagerly at construction, and null when the config has no googlePal section. In
        // that case googlePalPlugin is null and both BoltAdsService and SonicPlaybackRequestBuilder
        // receive a null nonce manager.
        private val googlePal = config.modules.googlePal?.let { googlePalConfig ->
            val nonceRequests = createNonceRequestFlow(sessionModelFlow, scope)
            // Whether PAL runs is derived per session from the device type and the app metadata,
            // not from config presence alone.
            val palEnabled = createPalEnabledFlow(
                sessionModelFlow,
                scope,
                config.deviceType,
                toPalAppMetadata(config.appMetadata),
            )
            // Reading telemetry here forces its lazy initializer during construction.
            val palTelemetry = telemetry?.let { GooglePalTelemetryAdapter(it) }
            // The first GooglePalConfig flag is true only when the platform is ANDROIDTV. The same
            // isIconSupported setting also decides the WTA flag of the server-side ad overlay.
            googlePalBootstrapper.invoke(
                appContext,
                nonceRequests,
                palEnabled,
                GooglePalConfig(config.platform == Platform.ANDROIDTV, googlePalConfig.settings.isIconSupported, palTelemetry),
                sharedPreferencesStorage,
                eventStreamsCallbacks,
                scope,
            )
        }

        // A single size provider is passed to Comscore, Kantar and the compat plugin, so all three
        // read the same player view size.
        private val playerViewSizeProvider by lazy { AdTechCompatPlayerViewSizeProvider() }

        // Eager, so constructing the SDK always resolves the lazy telemetry even when Google PAL
        // is absent.
        private val beaconTelemetry: BeaconingTelemetry? = telemetry?.let { SsaiBeaconingReporter(it) }

        // Yields null when any step yields null. That covers a missing comscore section, null
        // appMetadata, a null result from toComscoreConfig, or a null result from
        // toComscoreMetadata. listOfNotNull below then drops the module.
        private val comscoreModule: AdModule.AdModuleFactory? by lazy {
            config.modules.comscore?.let { comscore ->
                config.appMetadata?.let(comscore::toComscoreConfig)?.let { comscoreConfig ->
                    toComscoreMetadata(comscoreConfig, config.deviceType)?.let { metadata ->
                        comscoreBootstrapper(metadata, appContext, playerViewSizeProvider)
                    }
                }
            }
        }

        // Built on the first read of plugins. The AdSparx, client-side beaconing, ping and
        // video-view modules are always created. Kantar, event streams, Nielsen and Comscore
        // depend on config and callbacks.
        private val compatPlugin: PlayerPlugin by lazy {
            val adSparxModule = adSparxModuleBootstrapper(networkService)
            // Skipped when the kantar section is missing or toKantarClientConfig returns null. The
            // literal passed here is the same one written to the log line above.
            val kantarModule = config.modules.kantar?.let { kantar ->
                Timber.tag("AdTechSdk").d("Configuring Kantar SDK with $kantar; playerVersion = 1.9.0")
                toKantarClientConfig(kantar.toKantarConfig(), config.deviceType, "1.9.0")?.let { clientConfig ->
                    val kantarTelemetry = telemetry?.let { KantarTelemetryAdapter(it) }
                    // config.trackingEnabled becomes the module's enabled argument, so the Kantar
                    // module is still built when tracking is off.
                    kantarModuleBootstrapper(
                        playerViewSizeProvider,
                        appContext,
                        clientConfig,
                        kantarTelemetry,
                        config.trackingEnabled,
                    )
                }
            }
            // One beaconing config feeds the client-side beaconing, ping and video-view modules,
            // so all three see identical settings.
            val ssaiBeaconingConfig = config.ssaiBeaconing.toSsaiBeaconingConfig()
            val clientSideBeaconingModule =
                clientSideBeaconingModuleBootstrapper(ssaiBeaconingConfig, networkService, beaconTelemetry)
            // The event-stream module needs non-null callbacks, so without them it is left out
            // entirely.
            val eventStreamModule = eventStreamsCallbacks?.let { eventStreamModuleBootstrapper(config.deviceType, it) }
            val nielsenDcrModule = config.modules.nielsen?.let { nielsen ->
                Timber.tag("AdTechSdk").d("Configuring Nielsen DCR with $nielsen")
                // The Nielsen config is built from the app name and version. A null conversion
                // skips the module and its error reporter.
                toNielsenDCRConfig(nielsen.toNielsenDcrConfig(config.appName, config.appVersion))?.let { dcrConfig ->
                    val nielsenTelemetry = telemetry?.let { NielsenDcrApiErrorReporter(it) }
                    // Nielsen receives the inherited connection-state provider and the shared
                    // preferences storage, plus trackingEnabled as its tracking flag.
                    nielsenDcrModuleBootstrapper(
                        dcrConfig,
                        networkService,
                        connectionStateProvider,
                        sharedPreferencesStorage,
                        config.trackingEnabled,
                        nielsenTelemetry,
                    )
                }
            }
            // The video-view module receives the TelemetryDispatcher itself rather than an
            // adapter, which may be null.
            val pingModule = pingModuleBootstrapper(ssaiBeaconingConfig, networkService)
            val videoViewModule = videoViewModuleBootstrapper(ssaiBeaconingConfig, networkService, telemetry)
            val pluginConfig = AdTechCompatPluginConfig(config.deviceType)
            // listOfNotNull keeps this order and drops absent modules. For example, with no
            // kantar, nielsen or comscore section and null callbacks, the list is [adSparx,
            // clientSideBeaconing, videoView, ping].
            adTechCompatPluginBootstrapper(
                pluginConfig,
                sessionObservable,
                listOfNotNull(
                    kantarModule,
                    adSparxModule,
                    clientSideBeaconingModule,
                    eventStreamModule,
                    nielsenDcrModule,
                    videoViewModule,
                    comscoreModule,
                    pingModule,
                ),
                playerViewSizeProvider,
                eventStreamsCallbacks,
            )
        }

        // Present only when telemetry exists, so linear ad progress reporting follows the
        // telemetry section.
        private val telemetryPlugin: PlayerPlugin? by lazy {
            telemetry?.let { LinearAdProgressPlugin(telemetry = it) }
        }

        private val pauseAdsOverlay: Overlay? by lazy {
            // The telemetry adapter is created before the pauseAds section is checked, so it is
            // built even when no overlay results.
            val pauseAdsTelemetry = telemetry?.let { PauseAdsTelemetryReporter(it) }
            // The overlay receives both the Rx session stream and the flow with null sessions
            // filtered out, so it only sees concrete session models on the flow side.
            config.modules.pauseAds?.let { pauseAds ->
                val httpClient = networkService.httpClient
                PauseAdsOverlay(
                    toPauseAdsConfig(pauseAds.adConfig),
                    appContext,
                    httpClient,
                    null,
                    pauseAds.requestDelayMs,
                    pauseAds.displayDurationMs,
                    pauseAds.layout,
                    eventStreamsCallbacks,
                    sessionObservable,
                    sessionModelFlow.filterNotNull(),
                    config.deviceType,
                    pauseAdsTelemetry,
                )
            }
        }

        // Built only when a ticketStub section exists, and it reuses the inherited network client.
        private val ticketStubOverlay: TicketStubOverlay? by lazy {
            config.modules.ticketStub?.let { ticketStub ->
                TicketStubOverlay(ticketStub, appContext, networkService.httpClient, eventStreamsCallbacks)
            }
        }

        private val brightlineOverlay: Overlay? by lazy {
            // Debug mode is fixed off here. Visibility follows the brightlineEnabled flow built at
            // construction.
            config.modules.brightline?.let { brightline ->
                val brightlineConfig = toBrightlineConfig(brightline.settings)
                // Read for its getter only; the value is not passed on
                config.environment
                BrightlineOverlay(
                    appContext,
                    eventStreamsCallbacks,
                    brightlineConfig,
                    isDebug = false,
                    enabledFlow = brightlineEnabled,
                    telemetry = telemetry,
                )
            }
        }

        private val serverSideAdOverlay: Overlay? by lazy {
            // AdInteractionTelemetry is given telemetry even when that value is null.
            config.modules.serverSideAdUi?.let { adUi ->
                val adUiTelemetry = AdInteractionTelemetry(telemetry)
                // createOverlay sets four flags, then copy adds the pod-counter and skip flags
                // from the same section. The WTA flag is true only when the googlePal section
                // exists and isIconSupported is true. A missing section compares as false.
                val overlayConfig = ServerSideAdOverlayFactory.createOverlay(
                    ServerSideAdOverlayFactory.getOverlayConfig(),
                    isGoogleWTAEnabled = config.modules.googlePal?.settings?.isIconSupported == true,
                    isCountdownTimerEnabled = adUi.countdown,
                    isAdLabelEnabled = adUi.adBadge,
                    isLearnMoreEnabled = adUi.clickThrough,
                ).copy(isAdCounterEnabled = adUi.podIndicator, isAdSkipEnabled = adUi.skipButton)
                ServerSideAdOverlay(appContext, overlayConfig, eventStreamsCallbacks, adUiTelemetry)
            }
        }

        private val openMeasurementPlugin: OpenMeasurementPlugin? by lazy {
            val openMeasurement = config.modules.openMeasurement
            // Both conditions are required: a non-Android device type yields null even when
            // openMeasurement is configured.
            if (openMeasurement != null &&
                (config.deviceType is DeviceType.Android || config.deviceType is DeviceType.AndroidTv)
            ) {
                // The connected-TV flag comes from the device form factor, not from the platform
                // value used for Google PAL.
                val isConnectedTv = config.deviceType.formFactor == FormFactor.CONNECTED_TV
                val pluginConfig = OpenMeasurementPluginConfig(isConnectedTv, config.appMetadata)
                OpenMeasurementPlugin(
                    appContext,
                    networkService,
                    openMeasurement.settings,
                    sessionObservable,
                    pluginConfig,
                    telemetry,
                )
            } else {
                null
            }
        }

        private val legacyGemiusPlugin: GemiusPlugin? by lazy {
            // The creator receives the whole config and this instance and may return null, which
            // plugins then drops.
            createLegacyGemiusPlugin(config, appContext, this@DefaultAdTechSdk)
        }

        private val googlePalPlugin: GooglePalPlugin? by lazy {
            // Null unless googlePal was built and exposes a measurement service.
            googlePal?.measurementService?.let { GooglePalPlugin(it) }
        }

        private val viewabilityPlugin: PlayerPlugin? by lazy {
            // The viewability plugin is never created, whatever the config holds
            config.modules.viewability
            null
        }

        private val adOverlay: Overlay? by lazy {
            // The creator receives the whole config and this instance and may return null, which
            // overlays then drops.
            createAdOverlay(config, this@DefaultAdTechSdk, appContext, eventStreamsCallbacks)
        }

        // Reading this list forces every lazy plugin above. compatPlugin is non-null, so the list
        // always holds at least one entry, and the listed order is kept.
        override val plugins: List<PlayerPlugin> by lazy {
            listOfNotNull(
                compatPlugin,
                telemetryPlugin,
                openMeasurementPlugin,
                googlePalPlugin,
                viewabilityPlugin,
                legacyGemiusPlugin,
            )
        }

        // The list may be empty when createAdOverlay returns null and none of the overlay sections
        // is configured.
        override val overlays: List<Overlay> by lazy {
            listOfNotNull(
                adOverlay,
                pauseAdsOverlay,
                ticketStubOverlay,
                brightlineOverlay,
                serverSideAdOverlay,
            )
        }

        private val boltAdsService by lazy {
            // Without Google PAL the nonce service is null, and Bolt is built without it.
            BoltAdsService(config.toBoltConfig(), sessionObservable, googlePal?.nonceService)
        }

        override val streamResolver: StreamUrlResolver by lazy {
            // The resolver combines the Sonic config, the session stream, the shared storage, the
            // optional PAL nonce service and the optional segments provider into playback
            // requests.
            SonicPlaybackRequestBuilder(
                config.toSonicConfig(),
                sessionObservable,
                sharedPreferencesStorage,
                googlePal?.nonceService,
                welredorSegmentsProvider,
            )
        }
    }
}
