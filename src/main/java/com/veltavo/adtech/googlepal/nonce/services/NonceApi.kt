/*
 * Makes a PAL nonce for each playback request, but only while the tracking state is true. It keeps
 * the manager behind the latest nonce so MeasurementApi can report playback start and end through
 * it. The loader supplier is called on every request, so a consent change is applied before the
 * nonce is made.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import com.veltavo.adtech.core.services.ContextStorage
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.GooglePalNonceProvider
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalEventStreamsAdapter
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalNonceLoader
import com.veltavo.adtech.googlepal.nonce.adapters.NonceSharedPreferencesAdapter
import io.reactivex.Maybe
import kotlinx.coroutines.flow.StateFlow

/**
 * Makes the nonce of each playback request with PAL, while the user may be tracked; the last
 * nonce's manager measures that playback.
 */
class NonceApi(
    private val nonceLoader: () -> GooglePalNonceLoader,
    private val shouldTrackUserState: StateFlow<Boolean>,
    private val isAndroidTv: Boolean,
    private val isIconSupported: Boolean,
    nonceMapper: NonceSharedPreferencesAdapter,
    private val storage: ContextStorage,
    private val eventStreamsInit: GooglePalEventStreamsAdapter,
) : GooglePalNonceProvider {
    /**
     * Volatile because fetchNonce's callable may write this on a different thread from the one
     * calling currentNonce.
     */
    @Volatile
    private var nonceManager: NonceManager? = null

    fun currentNonce(): NonceManager? = nonceManager

    /**
     * defer reads the tracking state at subscription, not when fetchNonce is called; with tracking
     * off the Maybe completes empty and the last manager stays.
     */
    override fun fetchNonce(): Maybe<GooglePalNonce> = Maybe.defer {
        if (!shouldTrackUserState.value) {
            Maybe.empty()
        } else {
            Maybe.fromCallable {
                val request = NonceRequest(storage.descriptionUrl, isIconSupported, if (isAndroidTv) "androidtv" else "android", true)
                val manager = nonceLoader().load(request)
                // Stored only after load returns, so a failed load keeps the earlier manager; the
                // error goes to telemetry and still reaches the subscriber.
                nonceManager = manager
                GooglePalNonce(manager.nonce)
            }.doOnError(eventStreamsInit::onNonceError)
        }
    }
}
