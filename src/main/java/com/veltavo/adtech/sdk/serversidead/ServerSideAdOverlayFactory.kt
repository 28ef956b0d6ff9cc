/*
 * Builds the server-side ad overlay configuration from a shared OverlayConfig and the caller's
 * feature flags, with the id fixed to OVERLAY_ID and a default AdOverlayPolicy.
 */
package com.veltavo.adtech.sdk.serversidead

import com.veltavo.adtech.sdk.OverlayConfig
import com.ralranex.adtech.ad.ui.AdOverlayPolicy
import com.ralranex.adtech.ad.ui.ServerSideAdOverlayConfig

internal object ServerSideAdOverlayFactory {

    const val OVERLAY_ID = "server_side_ad_overlay"

    fun createOverlay(
        overlayConfig: OverlayConfig,
        isGoogleWTAEnabled: Boolean,
        isCountdownTimerEnabled: Boolean,
        isAdLabelEnabled: Boolean,
        isLearnMoreEnabled: Boolean?,
    ): ServerSideAdOverlayConfig {
        return ServerSideAdOverlayConfig(
            id = OVERLAY_ID,
            zOrderIndex = overlayConfig.zOrderIndex.toUInt(),
            policy = AdOverlayPolicy(),
            isLearnMoreEnabled = isLearnMoreEnabled,
            isAdTimerEnabled = isCountdownTimerEnabled,// time remaining
            isAdBadgeEnabled = isAdLabelEnabled,
            isGoogleWTAEnabled = isGoogleWTAEnabled

        )
    }

    fun getOverlayConfig() = overlayConfigLazy.value

    /**
     * Created on the first getOverlayConfig call and then returned unchanged on every later call;
     * lazy synchronizes that first initialization by default.
     */
    private val overlayConfigLazy = lazy { OverlayConfig(210, 10) }
}
