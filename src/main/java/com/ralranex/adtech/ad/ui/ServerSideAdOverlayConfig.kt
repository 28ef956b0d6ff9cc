/*
 * Configures the server-side ad overlay: its id, z-order and policy, which ad UI elements are
 * enabled, and the toolbar colours and menu options for the external page. All values are
 * immutable vals with defaults.
 */
package com.ralranex.adtech.ad.ui

/**
 * Configuration for the ServerSide Ad Overlay.
 */
data class ServerSideAdOverlayConfig(
    val id: String = "server_side_ad_overlay",
    val zOrderIndex: UInt = 10u,
    val policy: OverlayPolicy = OverlayPolicy.defaultPolicy(),
    val isLearnMoreEnabled: Boolean? = false,
    val isAdTimerEnabled: Boolean = true,
    val externalPageToolbarColor: Int = ExternalPageColors.DEFAULT_TOOLBAR_COLOR,
    val externalPageNavigationBarColor: Int = ExternalPageColors.DEFAULT_NAVIGATION_BAR_COLOR,
    val isAdBadgeEnabled: Boolean = true,
    val isAdCounterEnabled: Boolean = true,
    val isAdSkipEnabled: Boolean = false,
    val externalPageShowTitle: Boolean = true,
    val externalPageShowShareMenu: Boolean = true,
    val isGoogleWTAEnabled: Boolean = false,
) {
    companion object {
        /**
         * DEFAULT is built once, so every read of default returns the same instance, and copy()
         * derives variants from it.
         */
        private val DEFAULT = ServerSideAdOverlayConfig()
        val default: ServerSideAdOverlayConfig get() = DEFAULT
    }
}
