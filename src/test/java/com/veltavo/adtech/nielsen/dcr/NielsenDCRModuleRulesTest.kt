/*
 * Builds NielsenDCRModule directly on a PublishSubject of module events, with a repository that
 * records each send as a string and a storage that holds a given session and first-party id. play
 * makes a new module for the given mode and tracking flag and pushes a playback start and a
 * content start at position zero. With a stored session matching the config's id, one playhead
 * ping goes out under it with the stored first-party id and no EMM ping. Opting out, or tracking
 * turned off, sends nothing.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.ContentPlaybackEvent
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.StreamContext
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.module.FirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenRepository
import com.veltavo.adtech.nielsen.dcr.module.Session
import com.veltavo.adtech.nielsen.dcr.module.SessionStorage
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Nielsen DCR module's rules: what it sends under which session, and when it sends nothing. */
class NielsenDCRModuleRulesTest {
    private val sent = mutableListOf<String>()
    private val repository = object : NielsenRepository {
        override fun sendEvent(appId: String, sessionId: String, payload: RegionalNielsenPayload, nielsenTelemetryFields: NielsenTelemetryFields) {
            // Pings read as "app/session event firstPartyId"; EMM pings as "emm session".
            sent.add("$appId/$sessionId ${payload.event} ${payload.firstPartyId}")
        }

        override fun sendEmmPing(emmPingUrlTemplate: String, sessionId: String) {
            sent.add("emm $sessionId")
        }
    }

    /** Keeps a stored session and first-party id, as the device's preferences would. */
    private class Stored(var session: Session?, val firstPartyId: FirstPartyId?) : SessionStorage {
        override fun saveFirstPartyId(firstPartyId: FirstPartyId) = Unit
        /**
         * The saved session is kept, so a later loadSession returns it.
         */
        override fun saveSession(session: Session) { this.session = session }
        override fun saveLastUsed(lastUsedMillis: Long) = Unit
        override fun loadFirstPartyId() = firstPartyId
        override fun loadSession() = session
    }

    private fun play(mode: NielsenDcrConfig.Mode, trackingEnabled: Boolean, storage: Stored) {
        val events = PublishSubject.create<ModuleEvent>()
        // The last two arguments are the ping and EMM addresses, which the fake repository
        // ignores.
        val config = NielsenDcrConfig("travel-tv", "1.0", "travel", "tve", null, "Travel", "1.0", mode, "http://dcr", "http://emm")
        // The module subscribes as it is built, so the events pushed below reach it.
        NielsenDCRModule(object : CoordinatorApi { override fun events(): Observable<ModuleEvent> = events }, config, repository, storage, trackingEnabled)
        val at = StreamContext("v-1", "p-1", StreamType.VOD, PlaybackPosition(Timestamp(0), Timestamp(0)))
        events.onNext(PlaybackEvent.Started(at))
        events.onNext(ContentPlaybackEvent.Started(at))
    }

    @Test
    fun `a stored session sends under it with the kept first-party id and no EMM ping, while opting out or tracking off sends nothing`() {
        play(NielsenDcrConfig.Mode.SessionId("s-1"), true, Stored(Session("s-1", 0), FirstPartyId("fp-1", 0)))
        // The stored session is the config's s-1, so no "emm" entry appears.
        assertEquals(listOf("travel-tv/s-1 PLAYHEAD fp-1"), sent)

        sent.clear()
        // Opting out sends nothing even with tracking on.
        play(NielsenDcrConfig.Mode.OptOut, true, Stored(null, null))
        // Tracking off sends nothing even under a session id.
        play(NielsenDcrConfig.Mode.SessionId("s-1"), false, Stored(null, null))
        assertEquals(emptyList<String>(), sent)
    }
}
