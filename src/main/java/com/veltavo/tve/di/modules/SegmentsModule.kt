/*
 * Wires the segments SDK's parts into Koin singles. Shared helpers are made once when getModule
 * builds the module: Moshi, the logger, the error handlers, the query-state subject, an HTTP
 * client and a lazily built Retrofit. Each single is then made on its first get. The SegmentsSdk
 * single assembles config polling, script sync, sessions, the query engine and the publishers, and
 * hands their run calls over as a list. When Koin closes that single, stop is called on it. Every
 * stored value sits in the "segments" preferences file under its own key.
 */
package com.veltavo.tve.di.modules

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.adtech.welredor.SegmentsSdk
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import com.veltavo.tve.config.AppConfig
import com.welredor.android.common.SharedPreferencesFetchTimeRepository
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.moshi.PairAdapterFactory
import com.welredor.android.config.PollingConfigProvider
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.context.ClientContext
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.context.PlatformInfo
import com.welredor.android.context.PlatformProvider
import com.welredor.android.engine.QueryStateEngine
import com.welredor.android.engine.ScriptLoader
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.DbEventStore
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.EventPublisher
import com.welredor.android.event.ProcessedEventsPersister
import com.welredor.android.event.SegmentEventProcessor
import com.welredor.android.event.SessionManager2
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.db.EventDao
import com.welredor.android.identify.AliasIdentifier
import com.welredor.android.identify.AliasPropertiesPublisher
import com.welredor.android.identify.UserIdStorage
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.logging.TimberLogger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.MetricPublisher
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.metrics.SdkMetricsHolder
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.network.AndroidNetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.rhinoengine.RhinoEngineFactory
import com.welredor.android.state.LegacyStateSynchroniser
import com.welredor.android.state.StateSynchroniser
import com.welredor.android.thirdparty.ThirdPartyDataEventPersister
import com.welredor.android.thirdparty.ThirdPartyDataProviderImpl
import com.welredor.android.thirdparty.ThirdPartyDataRepository
import com.welredor.android.thirdparty.ThirdPartyUsageReporter
import com.welredor.android.thirdparty.ThirdPartyUsageTracker
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.db.ThirdPartyUsageDao
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.dsl.onClose
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.IOException
import java.util.Date
import java.util.Random
import java.util.UUID

/**
 * The segments SDK, against the workspace's APIs (AppConfig.segmentsBaseUrl). It starts when the
 * program first asks for the user's segments, which the playback request takes from it as the
 * WelredorSegmentsProvider.
 */
@OptIn(ExperimentalStdlibApi::class)
object SegmentsModule {
    /**
     * Used as the workspace for config polling and script loading. For scripts it becomes the last
     * path segment, so the fetch URL ends in "script/tve".
     */
    private const val WORKSPACE = "tve"

    fun getModule(): Module = module {
        // Moshi consults adapters in the order they are added. DateAdapter and PairAdapterFactory
        // therefore take precedence, and the reflective KotlinJsonAdapterFactory, added last, only
        // handles types the others do not.
        val moshi = Moshi.Builder().add(DateAdapter).add(PairAdapterFactory).add(KotlinJsonAdapterFactory()).build()
        val logger = TimberLogger()
        val errorReporter = ErrorReporter(logger)
        val networkErrorHandler = NetworkErrorHandler(logger)
        // A BehaviorSubject replays its latest value to each new subscriber. The metric tracker,
        // which sees only the map through map, and the usage tracker both get the current query
        // states as soon as they subscribe.
        val queryStates = BehaviorSubject.create<Pair<String, Map<String, QueryState>>>()
        // This client has OkHttp's default settings and is made here rather than taken from the
        // container. Retrofit and the script download both use it.
        val client = OkHttpClient()
        // Built on first use, so AppConfig.segmentsBaseUrl is read then, not when the module is
        // created. Retrofit rejects a base URL whose path does not end in '/'. The script URL
        // below also relies on that slash, as base plus "script/tve".
        val retrofit by lazy {
            Retrofit.Builder().baseUrl(AppConfig.segmentsBaseUrl).client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        // Every call opens the same "segments" file. UserIdStorage and all the stored repositories
        // share it, kept apart only by their keys, so two stores given one key would overwrite
        // each other.
        val preferences = { context: Context -> context.getSharedPreferences("segments", Context.MODE_PRIVATE) }
        // A local helper that makes a repository for one key in the "segments" file, with the
        // given Moshi adapter for its value.
        fun <T> Context.stored(key: String, adapter: com.squareup.moshi.JsonAdapter<T>) =
            SharedPreferencesFetchTimeRepository(preferences(this), key, adapter)

        single { EventDao(get(), moshi) }
        single { MetricDao(get(), moshi) }
        single { AliasDao(get(), moshi) }
        // get() resolves a Context here, which requires an Android context to have been registered
        // when Koin started.
        single { UserIdStorage(preferences(get())) }
        // This is the first single that touches retrofit, so resolving it may build the Retrofit
        // instance.
        single { PollingConfigProvider(WORKSPACE, retrofit.create(ConfigApi::class.java), logger, networkErrorHandler) }
        single {
            val context: Context = get()
            // The session manager keeps its last activity and session id under separate keys. It
            // is given a random UUID string for new ids and the system clock in milliseconds.
            SessionManager2(
                context.stored("last_activity", moshi.adapter<String>()), context.stored("session_id", moshi.adapter<String>()),
                get<UserIdStorage>(), get<PollingConfigProvider>(), logger, { UUID.randomUUID().toString() },
                System::currentTimeMillis,
            )
        }
        single {
            val context: Context = get()
            // A null versionName becomes an empty string through orEmpty, so the client info
            // always has a version string.
            ClientContextProvider(ClientInfo("androidtv", context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()))
        }
        single { SegmentEventProcessor(get(), get<SessionManager2>(), get(), get<PollingConfigProvider>(), logger) }
        single { ThirdPartyDataEventPersister(get(), get<SessionManager2>(), get(), get<PollingConfigProvider>(), errorReporter) }
        single { DbEventStore(get()) }
        single {
            val context: Context = get()
            // The random source yields 1 to 100 inclusive: nextInt(100) gives 0 to 99, and 1 is
            // added, so 0 gives 1 and 99 gives 100. ::Date supplies the current time.
            MetricTracker(
                queryStates.map { it.second }, get<PollingConfigProvider>(), get<UserIdStorage>(),
                context.stored("metric_chance", moshi.adapter<Pair<String, Int>>()),
                context.stored("state_sync_chance", moshi.adapter<Int>()),
                get(), get(), ClientContext(get()), errorReporter, logger, SdkMetricsHolder(),
                { Random().nextInt(100) + 1 }, ::Date,
            )
        }
        // Reads the events that DbEventStore exposes, together with the session manager and the
        // metric tracker.
        single { EventProcessor(get<SessionManager2>(), get<MetricTracker>(), get<DbEventStore>().events, logger) }
        single {
            val context: Context = get()
            val config = get<PollingConfigProvider>()
            val sessions = get<SessionManager2>()
            val tpdApi = retrofit.create(ThirdPartyDataApi::class.java)
            val usageDao = ThirdPartyUsageDao(context, moshi)
            val connectivity = AndroidNetworkConnectivityProvider(context)
            val externalState = context.stored<Pair<String, String>>("external_state", moshi.adapter())
            val legacyQueryStates = context.stored<Pair<String, Map<String, QueryState.EventSyncQueryState>>>(
                "legacy_query_states", moshi.adapter(),
            )
            // The loader's fetch function downloads the workspace script through the shared
            // client. Single.fromCallable runs the blocking call only when subscribed.
            val scripts = ScriptLoader(WORKSPACE, context.stored("script", moshi.adapter<String>()), config, networkErrorHandler) { workspace ->
                Single.fromCallable {
                    client.newCall(Request.Builder().url("${AppConfig.segmentsBaseUrl}script/$workspace").build()).execute().use {
                        // A non-2xx reply becomes an IOException carrying the status, for example
                        // "script: 404". use closes the response after the body is read or the
                        // exception is thrown.
                        if (!it.isSuccessful) throw IOException("script: ${it.code}")
                        it.body!!.string()
                    }
                }
            }
            // Given an empty list as its second argument, with the shared error handler and
            // logger.
            val aliases = AliasIdentifier(
                retrofit.create(IdentifyApi::class.java), emptyList(), get(), moshi.adapter(RequestError::class.java), get(),
                networkErrorHandler, logger,
            )
            val thirdPartyData = ThirdPartyDataRepository(
                config, ThirdPartyDataProviderImpl(tpdApi, sessions, context.stored("third_party_data", moshi.adapter()), networkErrorHandler),
                get<ThirdPartyDataEventPersister>(), get(), logger,
            )
            // The externalState and legacyQueryStates repositories go both to the synchronisers
            // and directly to the engine. They are the same instances, so all of them read and
            // write one stored value per key.
            val engine = QueryStateEngine(
                moshi, queryStates, sessions, scripts, config,
                StateSynchroniser(externalState),
                LegacyStateSynchroniser(legacyQueryStates, sessions, logger),
                get(), get<SegmentEventProcessor>(), LookalikeProvider(context.stored("lookalikes", moshi.adapter())), thirdPartyData,
                get<ThirdPartyDataEventPersister>(), get(), aliases, AliasPropertiesPublisher(get(), get<DbEventStore>(), ::Date),
                context.stored("query_states", moshi.adapter()), legacyQueryStates, externalState, connectivity, get<MetricTracker>(),
                errorReporter, logger, RhinoEngineFactory(), 0,
            )
            // Every element of the list is a call made while this single is being built, so
            // polling, script sync, sessions, the engine and the publishers are all started before
            // SegmentsSdk receives them.
            SegmentsSdk(
                listOf(
                    config.startPolling(),
                    scripts.syncScripts(),
                    sessions.run(),
                    engine.run(),
                    EventPublisher(retrofit.create(EventApi::class.java), get(), networkErrorHandler, get<MetricTracker>(), logger, config)
                        .publishPendingEvents(),
                    get<MetricTracker>().publishMetrics(),
                    MetricPublisher(retrofit.create(MetricApi::class.java), get(), networkErrorHandler, logger, config, true,
                        PlatformProvider(PlatformInfo("androidtv"))).publishUnpublishedMetrics(),
                    ThirdPartyUsageTracker(queryStates, config, errorReporter, usageDao, logger, ::Date).persistQueryUsages(),
                    ThirdPartyUsageReporter(tpdApi, usageDao, connectivity, networkErrorHandler, logger)
                        .observeConnectivity(),
                ),
                ProcessedEventsPersister(logger).subscribeToProcessed(get<EventProcessor>().events, get()),
                get<SegmentEventProcessor>().observeUserSegments(),
                logger,
            )
        } onClose { it?.stop() }
        // Aliases the SegmentsSdk single, so a request for WelredorSegmentsProvider returns that
        // same instance and, on the first request, builds it with all its dependencies.
        single<WelredorSegmentsProvider> { get<SegmentsSdk>() }
    }
}
