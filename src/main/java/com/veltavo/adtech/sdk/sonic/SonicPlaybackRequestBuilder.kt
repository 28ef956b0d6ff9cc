/*
 * Resolves a stream URL by building and serializing a playback request from the first session
 * metadata and an optional PAL nonce. fetchStreamUrl pairs the first emitted session with the
 * stored user session id and, for live-enabled sessions, saves the session's id when it differs.
 * The nonce side never fails, because a missing provider or a failed fetch becomes Optional.None.
 * Both results are zipped into SonicPlaybackRequestParametersFactory, together with the config
 * template, the stream mode's live flag, the playback id and the segments provider, and the
 * serialized request becomes the Single's value.
 */
package com.veltavo.adtech.sdk.sonic

import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.services.UserSessionIdStorageProvider
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.GooglePalNonceProvider
import com.veltavo.adtech.common.Optional
import com.veltavo.adtech.common.unwrap
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import com.veltavo.adtech.pir.sonic.SonicConfig
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestParametersFactory
import com.veltavo.adtech.pir.sonic.SonicRequestSerializer
import com.veltavo.adtech.sdk.defaultsdk.StreamUrlResolver
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

internal class SonicPlaybackRequestBuilder(
    private val config: SonicConfig,
    private val sessionMetadataObservable: Observable<SessionModel>,
    private val userSessionIdStorageProvider: UserSessionIdStorageProvider,
    private val palNonceProvider: GooglePalNonceProvider?,
    private val welredorSegmentsProvider: WelredorSegmentsProvider?,
) : StreamUrlResolver {

    private fun getWelredorSegmentsProvider(): WelredorSegmentsProvider? {
        return welredorSegmentsProvider
    }

    @Suppress("LongMethod")
    override fun fetchStreamUrl(mediaId: String, playbackId: String, streamMode: StreamMode): Single<String> {
        // firstOrError fails with NoSuchElementException if the observable completes without
        // emitting. userSessionId is read in map, before doOnSuccess can save a new one, so the
        // pair and the request built from it hold the value that was stored at that moment.
        val sessionMetadataMaybe = sessionMetadataObservable
            .firstOrError()
            .map { sessionMetadata ->
                Pair(sessionMetadata, userSessionIdStorageProvider.userSessionId)
            }
            .doOnSuccess { (sessionMetadata, existingUserSessionId) ->
                if (sessionMetadata.isLiveEnabled == true &&
                    sessionMetadata.sessionId != existingUserSessionId
                ) {
                    // Only runs when isLiveEnabled is true and the ids differ; a null or false
                    // flag leaves storage unchanged.
                    userSessionIdStorageProvider.saveUserSessionId(sessionMetadata.sessionId)
                }
            }
        // With no provider, Maybe.empty goes through toSingle and becomes a
        // NoSuchElementException, which is logged at debug level below and then replaced by None.
        val googlePalNonceMaybe = (palNonceProvider?.fetchNonce() ?: Maybe.empty())
            .toSingle()
            .map<Optional<GooglePalNonce>> { Optional.Some(it) }
            .doOnError {
                if (palNonceProvider == null) {
                    Timber.d("Not adding Google PAL nonce to playback request because PAL nonce provider is null")
                } else {
                    Timber.e("Failed to generate Google PAL nonce: $it")
                }
            }
            .onErrorReturn { Optional.None }
        // Emits only after both sides succeed; an error from the session side fails the returned
        // Single.
        return sessionMetadataMaybe.zipWith(googlePalNonceMaybe) { sessionMetadata, googlePalNonce ->
            val request = SonicPlaybackRequestParametersFactory.create(
                template = config,
                sessionMetadata = sessionMetadata.first,
                userSessionId = sessionMetadata.second,
                isLive = streamMode.isLiveContent(),
                playbackId = playbackId,
                welredorSegmentsProvider = getWelredorSegmentsProvider(),
                googlePalNonce = googlePalNonce.unwrap()?.value
            )
            Timber.d("Built gps request for session ${sessionMetadata.first.sessionId}: $request")
            SonicRequestSerializer.serialize(request)
        }
    }
}
