package com.veltavo.tve.deeplink

enum class DeepLinkDestination {
    /** No deep link is pending. */
    NONE,

    /** A deep link is pending, and the deep link router takes the user there. */
    ROUTE,
}
