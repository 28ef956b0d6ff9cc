/*
 * Wraps one PAL nonce loader made under a fixed storage consent. NonceApi asks it for a nonce
 * manager per request, and NonceLoaderProvider releases it once the consent changes.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import android.content.Context
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import com.veltavo.adtech.googlepal.nonce.ConsentSettings

/** PAL's nonce loader under one consent. */
class GooglePalNonceLoader(consentSettings: ConsentSettings, context: Context) {
    private val loader = NonceLoader(context, com.google.ads.interactivemedia.pal.ConsentSettings(consentSettings.allowStorage))

    fun load(request: NonceRequest): NonceManager = loader.loadNonceManager(request)

    fun release() = loader.release()
}
