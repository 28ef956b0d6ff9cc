/*
 * Runs an OM SDK ad session for linear ads, driven by a stream of OpenMeasurementEvent values.
 * Construction posts SDK activation to the main looper and fetches the OM SDK script, falling back
 * to a local copy, and keeps the script in omSdkJs. Callers push events into getEventSubject() and
 * must call subscribeToEvents() so the events are handled on the main thread. ObstructionsEvent
 * records the player view, AdBreakStartEvent builds the session, media events are forwarded to
 * MediaEvents, and the end of a break or session clears the session. release() stops handling
 * events and ends any open session.
 */
package com.veltavo.adtech.sdk.openmeasurement.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.sdk.openmeasurement.models.OpenMeasurementEvent
import com.veltavo.adtech.sdk.openmeasurement.repository.OpenMeasurementRepository
import com.veltavo.adtech.sdk.openmeasurement.telemetry.ErrorReporter
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.iab.omid.library.discovery2.Omid
import com.iab.omid.library.discovery2.adsession.AdEvents
import com.iab.omid.library.discovery2.adsession.AdSession
import com.iab.omid.library.discovery2.adsession.AdSessionConfiguration
import com.iab.omid.library.discovery2.adsession.AdSessionContext
import com.iab.omid.library.discovery2.adsession.CreativeType
import com.iab.omid.library.discovery2.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.discovery2.adsession.ImpressionType
import com.iab.omid.library.discovery2.adsession.Owner
import com.iab.omid.library.discovery2.adsession.Partner
import com.iab.omid.library.discovery2.adsession.VerificationScriptResource
import com.iab.omid.library.discovery2.adsession.media.InteractionType
import com.iab.omid.library.discovery2.adsession.media.MediaEvents
import com.iab.omid.library.discovery2.adsession.media.PlayerState
import com.iab.omid.library.discovery2.adsession.media.Position
import com.iab.omid.library.discovery2.adsession.media.VastProperties
import com.ralranex.adtech.ad.ui.event.AdObstruction
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

internal class OpenMeasurementAdapter(
    private val context: Context,
    private val openMeasurementRepository: OpenMeasurementRepository,
    private val openMeasurementTelemetry: ErrorReporter?,
    private val useSandboxEndpoint: Boolean,
    private val mediaEventProvider: (AdSession) -> MediaEvents = { MediaEvents.createMediaEvents(it) },
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault()
) : MeasurementAdapter {

    // Stays null until the remote or local script arrives, and startAdSession returns early while
    // it is null, so an ad break that starts before then gets no session.
    private var omSdkJs: String? = null

    // Non-null only between startAdSession and clearSession, and startAdBreak reports loaded and
    // start only while it is set.
    private var adSession: AdSession? = null

    private var adEvents: AdEvents? = null

    private var mediaEvents: MediaEvents? = null

    // Held weakly so the adapter does not keep the player layout alive. It is read only when a
    // session is created, so obstructions sent after AdBreakStartEvent take effect from the next
    // break.
    private var playerViewRef: WeakReference<FrameLayout>? = null

    private var obstructions: List<AdObstruction>? = null

    private var adData: LinearAdData? = null

    private var playable: Playable? = null

    // clearSession leaves this set but nulls playable, and telemetry needs both values.
    private var sessionId: String? = null

    // Holds both the script download and the event subscription, so release() stops both.
    private val disposables = CompositeDisposable()

    // Fixed at 1f and passed both to the media start call and to every volume change report.
    private val volume: Float = 1f

    private val eventSubject = PublishSubject.create<OpenMeasurementEvent>()

    init {

        // Activation is posted rather than run inline, so it happens on the main thread after the
        // constructor returns, whatever thread builds the adapter.
        Handler(Looper.getMainLooper()).post {
            Omid.activate(context)
            Omid.c()
        }

        // Let's fallback to locally stored OM SDK js in case if retrieving from remote URL fails
        openMeasurementRepository.getOmidJs(
            url = if (useSandboxEndpoint) {
                "https://sandbox.scripts.example/omsdk-v1.js"
            } else {
                "https://scripts.example/omsdk-v1.js"
            }
        )
            .onErrorResumeNext {
                // reportError sends telemetry only if an ad break has already set playable and
                // sessionId; otherwise this message is only logged.
                reportError("Failed to load remote OM SDK JS library. Fallback to load from local file.")
                // If the local load also fails, the error reaches the subscribe error callback
                // below and omSdkJs stays null.
                LocalOmidJsLoader.load(context)
            }
            .subscribe({ script ->
                omSdkJs = script
            }, { t ->
                reportError("Failed to load OM SDK JS library")
            })
            .addTo(disposables)
    }

    // Each call adds another subscription, so every event would be handled once per call. Events
    // pushed before the first call are lost because a PublishSubject does not replay.
    override fun subscribeToEvents() {
        eventSubject
            .observeOn(schedulerProvider.mainThread())
            .subscribe { event ->
                when (event) {
                    is OpenMeasurementEvent.SessionEndEvent ->
                        endSession()

                    is OpenMeasurementEvent.AdBreakStartEvent ->
                        startAdBreak(event.playbackHeadPosition, event.adType, event.verifications, event.adData, event.playableData, event.sessionId)

                    is OpenMeasurementEvent.AdBreakEndEvent -> {
                        // This call has to come before clearSession, which nulls mediaEvents and
                        // would make the call a no-op.
                        mediaEvents?.d()
                        clearSession()
                    }

                    is OpenMeasurementEvent.ResumeEvent ->
                        mediaEvents?.l()

                    is OpenMeasurementEvent.PauseEvent ->
                        mediaEvents?.j()

                    is OpenMeasurementEvent.BufferStartEvent ->
                        mediaEvents?.h()

                    is OpenMeasurementEvent.BufferFinishEvent ->
                        mediaEvents?.i()

                    is OpenMeasurementEvent.ClickEvent ->
                        mediaEvents?.adUserInteraction(InteractionType.CLICK)

                    is OpenMeasurementEvent.MidpointEvent ->
                        mediaEvents?.o()

                    is OpenMeasurementEvent.SkipEvent ->
                        mediaEvents?.b()

                    is OpenMeasurementEvent.CompleteEvent ->
                        mediaEvents?.c()

                    is OpenMeasurementEvent.VolumeChangeEvent ->
                        mediaEvents?.volumeChange(volume)

                    is OpenMeasurementEvent.FullscreenChangeEvent -> {
                        // For example, isFullscreen true gives FULLSCREEN and false gives NORMAL.
                        val videoState = if (event.isFullscreen) {
                            PlayerState.FULLSCREEN
                        } else {
                            PlayerState.NORMAL
                        }
                        mediaEvents?.playerStateChange(videoState)
                    }

                    is OpenMeasurementEvent.ObstructionsEvent -> {
                        // These values are only stored here and are used at the next
                        // startAdSession.
                        playerViewRef = event.playerView
                        obstructions = event.obstructions
                    }

                    is OpenMeasurementEvent.ActivityEvent -> {
                        Timber.e("Omid updateLastActivity")
                        Omid.c()
                    }
                }
            }.addTo(disposables)
    }

    override fun release() {
        // Disposing first stops event handling and any pending script download; endSession then
        // closes whatever session is open.
        disposables.e()
        endSession()
    }

    override fun getEventSubject(): PublishSubject<OpenMeasurementEvent> = eventSubject

    private fun startAdBreak(
        duration: Duration,
        type: AdBreakData.AdBreakType,
        verifications: List<LinearAdData.Verification>?,
        addData: LinearAdData,
        playableData: Playable,
        sessionId: String
    ) {
        // When Omid.b() returns false the break is skipped and none of the fields below are set.
        if (!Omid.b()) {
            Timber.e("Omid not active")
            return
        }

        // These are set before the session is built so that errors during session setup can reach
        // telemetry, which needs playable and sessionId.
        this.adData = addData
        this.playable = playableData
        this.sessionId = sessionId

        Timber.d("Omid is active")

        // With null verifications no new session is created, and after a clearSession adSession is
        // null, so nothing below is reported.
        verifications?.let { startAdSession(it) }

        adSession?.let {
            notifyAdLoaded(toMediaPosition(type))
            // Duration is sent in seconds: a 30 s break gives start(30f, 1f).
            mediaEvents?.start(duration.inSeconds().toFloat(), volume)
            adEvents?.b()
        }
    }

    private fun notifyAdLoaded(position: Position) {
        val mediaEvent = VastProperties.createVastPropertiesForNonSkippableMedia(
            true,
            position
        )
        adEvents?.loaded(mediaEvent)
    }

    private fun startAdSession(verifications: List<LinearAdData.Verification>) {
        // Without the script no session is created and every session field is left as it was.
        val script = omSdkJs ?: return
        val adSession = try {
            Timber.d("Starting OM ad aession")
            createAdSession(script, verifications)
        } catch (ex: IllegalArgumentException) {
            // Positions are passed as 0 because no playhead is known at this point.
            reportErrorAtPosition("Failed to start OM ad session: " + ex.message, 0, 0)
            return
        }
        this.adSession = adSession
        adEvents = AdEvents.createAdEvents(adSession)
        mediaEvents = mediaEventProvider(adSession)

        // Becomes true only when the view is still alive and obstructions is non-null, even if the
        // list is empty.
        var checked = false

        playerViewRef?.get()?.let { playerView ->
            adSession.d(playerView)
            obstructions?.let { obstructionsList ->
                for (obstruction in obstructionsList) {
                    // An id that is not found, or a view that is not VISIBLE at this moment, is
                    // skipped; later visibility changes do not add it.
                    playerView.findViewById<View>(obstruction.viewId)?.let { view ->
                        if (view.visibility == View.VISIBLE)
                            adSession.addFriendlyObstruction(view, toObstructionPurpose(obstruction.purpose), null)
                    }
                }
                checked = true
            }
        }

        if (!checked) {
            Timber.d("Player view or obstructions is null")
        }

        // Called last, after the view and obstruction registrations, even when none were made.
        adSession.f()
    }

    private fun toObstructionPurpose(obstructionPurpose: AdObstruction.Purpose) = when (obstructionPurpose) {
        AdObstruction.Purpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
        AdObstruction.Purpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
        AdObstruction.Purpose.OTHER -> FriendlyObstructionPurpose.OTHER
    }

    private fun toMediaPosition(adType: AdBreakData.AdBreakType) = when (adType) {
        AdBreakData.AdBreakType.PREROLL -> Position.PREROLL
        AdBreakData.AdBreakType.MIDROLL -> Position.MIDROLL
        AdBreakData.AdBreakType.POSTROLL -> Position.POSTROLL
        // A break of unknown type is reported as a standalone ad.
        AdBreakData.AdBreakType.UNKNOWN -> Position.STANDALONE
    }

    private fun createAdSession(
        script: String,
        list: List<LinearAdData.Verification>
    ): AdSession {
        val channelType = CreativeType.VIDEO
        val creativeType = ImpressionType.VIEWABLE
        val impressionType = Owner.NATIVE

        // The first argument is CreativeType.VIDEO, the second ImpressionType.VIEWABLE, and
        // Owner.NATIVE fills both owner slots, followed by false.
        val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            channelType,
            creativeType,
            impressionType,
            impressionType,
            false
        )

        val contentUrl = null
        val customReferenceData = null

        val company = Partner.createPartner(
            "ExamplePartner",
            "2.5.0"
        )

        val verifications = buildVerifications(list)

        // contentUrl and customReferenceData are both passed as null.
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
            company,
            script,
            verifications,
            contentUrl,
            customReferenceData
        )

        return AdSession.createAdSession(adSessionConfiguration, adSessionContext)
    }

    private fun buildVerifications(list: List<LinearAdData.Verification>):
        List<VerificationScriptResource> =
        list.map {
            // Stays null when either exception is caught, and filterNotNull drops it. For example,
            // three entries with one malformed URL give two resources.
            var result: VerificationScriptResource? = null
            try {
                result = VerificationScriptResource
                    .createVerificationScriptResourceWithParameters(
                        it.vendorKey,
                        URL(it.verificationScript),
                        it.verificationParameters
                    )
            } catch (ex: MalformedURLException) {
                reportErrorAtPosition(
                    "Malformed verification script URL: " + ex.message,
                    0,
                    0
                )
                // Returns the null result, so only this entry is dropped and the rest of the list
                // is still mapped.
                return@map result
            } catch (ex: IllegalArgumentException) {
                reportErrorAtPosition(
                    "Invalid verification parameters: " + ex.message,
                    0,
                    0
                )
                Timber.e("Invalid verification parameters: " + ex.message)
                return@map result
            }
            result
        }.filterNotNull()

    /**
     * Ends Open Measurement Ad Session
     */
    private fun endSession() {
        // Whole-session end uses m() where AdBreakEndEvent uses d(); both then go through
        // clearSession.
        mediaEvents?.m()
        clearSession()
    }

    /**
     * Clears the generated Open Measurement session.
     */
    private fun clearSession() {
        Timber.d("Clearing OM ad session")
        // With no session every call here is skipped, so a second clear does nothing to the
        // session.
        adSession?.e()
        adSession?.c()
        adSession = null
        mediaEvents = null
        adData = null
        playable = null
    }

    // All shown callers pass 0 for both positions.
    private fun reportErrorAtPosition(
        message: String,
        streamPositionMs: Long,
        contentPositionMs: Long
    ) {
        Timber.d(message)

        // If any of these three values is null, the message stays in the log and no telemetry is
        // sent.
        val telemetry = this.openMeasurementTelemetry ?: return
        val playable = this.playable ?: return
        val sessionId = this.sessionId ?: return

        telemetry.reportAdVerificationError(
            message = message,
            playable = playable,
            currentContentPlayheadPositionMs = contentPositionMs,
            currentStreamPlayheadPositionMs = streamPositionMs,
            playbackId = sessionId
        )
    }

    // Unlike reportErrorAtPosition, this reports an SDK initialization error and always passes 0
    // for both playheads.
    private fun reportError(message: String) {
        Timber.d(message)

        val telemetry = this.openMeasurementTelemetry ?: return
        val playable = this.playable ?: return
        val sessionId = this.sessionId ?: return

        telemetry.reportSdkInitializationError(
            message = message,
            playable = playable,
            currentContentPlayheadPositionMs = 0,
            currentStreamPlayheadPositionMs = 0,
            playbackId = sessionId
        )
    }

    private companion object
}
