/* The server-side ad UI's elements, for its plain stand-in (see ServerSideAdOverlay.kt). */
package com.veltavo.adtech.sdk.serversidead

/** Which of the ad UI's elements show. */
data class ServerSideAdUiConfig(
    val adBadge: Boolean,
    val skipButton: Boolean,
    val clickThrough: Boolean,
    val countdown: Boolean,
    val podIndicator: Boolean,
)

fun createServerSideAdOverlayConfig(
    adBadge: Boolean,
    skipButton: Boolean,
    clickThrough: Boolean,
    countdown: Boolean,
    podIndicator: Boolean,
): ServerSideAdUiConfig = ServerSideAdUiConfig(adBadge, skipButton, clickThrough, countdown, podIndicator)
