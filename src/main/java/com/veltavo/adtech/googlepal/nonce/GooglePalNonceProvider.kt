package com.veltavo.adtech.googlepal.nonce

import io.reactivex.Maybe

/** A Google PAL nonce for one playback request. */
data class GooglePalNonce(val value: String)

/** Gives a nonce for a playback request, or none. */
interface GooglePalNonceProvider {
    fun fetchNonce(): Maybe<GooglePalNonce>
}
