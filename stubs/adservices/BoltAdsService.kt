/*
 * Plain stand-in for the Bolt ads service, an ad service not part of this program (no file tells
 * what it asks for): it keeps what the ad SDK makes it with and sends nothing.
 */
package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.googlepal.nonce.GooglePalNonceProvider
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import io.reactivex.Observable

/** The Bolt service's settings: the app's site. */
data class BoltConfig(val siteId: String?)

fun AdTechConfig.toBoltConfig(): BoltConfig = BoltConfig(siteId)

class BoltAdsService(
    val config: BoltConfig,
    val sessions: Observable<SessionModel>,
    val nonceProvider: GooglePalNonceProvider?,
)
