/* The server-side ad UI's elements, for its plain stand-in (see ServerSideAdOverlay.kt): the config section's. */
package com.veltavo.adtech.sdk.serversidead

import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig

fun createServerSideAdOverlayConfig(
    adBadge: Boolean,
    skipButton: Boolean,
    clickThrough: Boolean,
    countdown: Boolean,
    podIndicator: Boolean,
): AdTechConfig.ServerSideAdUi = AdTechConfig.ServerSideAdUi(adBadge, skipButton, clickThrough, countdown, podIndicator)
