/*
 * Builds a Nielsen DCR module for each player. Once tracking is on and the config names a session
 * id, the module turns each playback into section payloads and passes them to the repository.
 * Every module made by one factory shares one lazily built repository and one session storage.
 * Within a module, each playback start first opens the session if needed and then streams
 * payloads. Each sent payload stamps the session's last-used time.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.LoadedMetadataEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.switchMapOnPlaybackStart
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.nielsen.dcr.module.DcrPayloadFactoryProvider
import com.veltavo.adtech.nielsen.dcr.module.FirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenRepository
import com.veltavo.adtech.nielsen.dcr.module.Session
import com.veltavo.adtech.nielsen.dcr.module.SessionStorage
import com.veltavo.adtech.nielsen.dcr.module.createPayloadStream
import com.veltavo.adtech.nielsen.dcr.repository.NielsenRepositoryImpl
import com.veltavo.adtech.nielsen.dcr.sessionstorage.SharedPreferencesSessionStorage
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenDCRTelemetry
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig
import io.reactivex.Observable
import java.util.UUID

/** The Nielsen DCR module's settings are the partner's. */
typealias NielsenDCRConfig = NielsenDcrConfig

/** Makes the Nielsen DCR module of each player; its pings go to the config's endpoint. */
fun bootstrapNielsenDCRModule(
    nielsenDCRConfig: NielsenDCRConfig,
    networkService: NetworkService,
    networkConnectionStateProvider: NetworkConnectionStateProvider,
    sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
    trackingEnabled: Boolean,
    telemetry: NielsenDCRTelemetry?,
): AdModule.AdModuleFactory {
    // Built on first use, so no network API is set up until some module needs it; an absent
    // endpoint becomes an empty string.
    val repository by lazy {
        NielsenRepositoryImpl(
            apiFactory = networkService.apiFactory,
            networkConnectionStateProvider = networkConnectionStateProvider,
            apiEndpoint = nielsenDCRConfig.endpoint.orEmpty(),
            telemetry = telemetry,
        )
    }
    // One storage serves every module from this factory, so all players see the same session and
    // first-party id.
    val storage = SharedPreferencesSessionStorage(sharedPreferencesStorageProvider)
    return object : AdModule.AdModuleFactory {
        override fun create(coordinatorApi: CoordinatorApi): AdModule<*> =
            NielsenDCRModule(coordinatorApi, nielsenDCRConfig, repository, storage, trackingEnabled)
    }
}

/**
 * While tracking is on and the viewer measures under a session id, each playback's sections become
 * payloads, at most one a section every ten seconds of playhead, and each is sent under the
 * session. A session id that the device has not stored yet starts a session: it is stored and its
 * EMM ping is sent. The viewer's first-party id is made once and kept.
 */
internal class NielsenDCRModule(
    coordinatorApi: CoordinatorApi,
    private val config: NielsenDCRConfig,
    private val repository: NielsenRepository,
    private val storage: SessionStorage,
    trackingEnabled: Boolean,
) : AdModule<ModuleEvent> {

    init {
        val session = config.sessionConfig as? NielsenDcrConfig.Mode.SessionId
        // With tracking off, or a session mode other than SessionId, the module subscribes to
        // nothing and sends no pings.
        if (trackingEnabled && session != null) {
            val events = coordinatorApi.events()
            // startSession runs before the payload stream is built, so a new session's EMM ping is
            // requested before that playback's first payload.
            events.switchMapOnPlaybackStart { started ->
                startSession(session.sessionId)
                // No dynamic metadata is passed, so the program is named only by the start event's
                // video id; the first-party id is looked up at each playback start.
                createPayloadStream(
                    inputEvents = events,
                    loadedMetadata = LoadedMetadataEvent(started.streamType, VideoMetadata(started.videoId)),
                    dynamicVideoMetadata = Observable.empty(),
                    timeBetweenPayloads = TIME_BETWEEN_PAYLOADS,
                    sectionPayloadsFactory = DcrPayloadFactoryProvider(config, firstPartyId()),
                ).map { sectionPayload ->
                    val fields = NielsenTelemetryFields(
                        contentId = started.videoId,
                        playbackId = started.playBackId,
                        streamType = started.streamType,
                        streamPositionMs = sectionPayload.section?.streamPosition?.milliseconds ?: 0L,
                        ad = sectionPayload.ad?.info,
                    )
                    // The stream position falls back to 0 when the payload has no section. The
                    // fields travel with the payload so that a refused ping can be reported with
                    // its playback.
                    sectionPayload.payload to fields
                }
            }.subscribe { (payload, fields) ->
                repository.sendEvent(config.appId, session.sessionId, payload, fields)
                // Stamped after sendEvent returns for each payload, not only after a successful
                // response.
                storage.saveLastUsed(System.currentTimeMillis())
            }
        }
    }

    /**
     * The module only sends pings and emits no events to the coordinator.
     */
    override fun output(): Observable<ModuleEvent> = Observable.empty()

    private fun startSession(sessionId: String) {
        // A stored session with the same id is already open, so it gets no new start time and no
        // EMM ping. Example: on first run nothing is stored, so the session is saved and pinged,
        // and later playbacks with that id return here.
        if (storage.loadSession()?.sessionId == sessionId) return
        storage.saveSession(Session(sessionId, System.currentTimeMillis()))
        // Without an EMM ping URL in the config, the session is still saved but no ping is sent.
        config.emmPingUrl?.let { repository.sendEmmPing(it, sessionId) }
    }

    /**
     * Made only when none is stored; later calls load it, so createdTime keeps the time of its
     * first creation.
     */
    private fun firstPartyId(): FirstPartyId = storage.loadFirstPartyId()
        ?: FirstPartyId(UUID.randomUUID().toString(), System.currentTimeMillis()).also(storage::saveFirstPartyId)

    private companion object {
        // Ten seconds, given as a millisecond count, as the module's other Duration values are.
        val TIME_BETWEEN_PAYLOADS = Duration(10_000L)
    }
}
