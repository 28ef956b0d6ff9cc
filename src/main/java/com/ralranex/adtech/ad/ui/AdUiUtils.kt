package com.ralranex.adtech.ad.ui

import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.ralranex.adtech.ad.ui.eventstreams.AdUiEvent

/**
 * Both functions return the same event, BITMAP_LOAD_FAILED.
 */
fun getDefaultCallbacks(): AdUiEvent = getNoOpCallbacks()

fun getNoOpCallbacks(): AdUiEvent = AdUiEvent.BITMAP_LOAD_FAILED

/**
 * Converts a list of [IconData.IconFallbackImage] into fallback images
 * with a PNG creative type.
 */
fun List<IconData.IconFallbackImage>.toTvAdIcons(): com.google.android.tv.ads.e {
    // Every entry is tagged "image/png" whatever its source; an empty list still builds a result,
    // just with no fallback images.
    val fallbackIcons = this.map { icon ->
        com.google.android.tv.ads.d.a()
            .f(icon.width.toInt())
            .d(icon.height.toInt())
            .b(icon.altText)
            .c("image/png")
            .e(icon.staticResource)
            .a()
    }
    return com.google.android.tv.ads.e.a(fallbackIcons).a()
}
