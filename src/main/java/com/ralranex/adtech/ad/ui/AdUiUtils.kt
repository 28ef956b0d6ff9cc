/*
 * Supplies the ad UI event used for failed bitmap loads and converts VAST icon fallback images
 * into the Google TV ads fallback image list.
 */
package com.ralranex.adtech.ad.ui

import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.ralranex.adtech.ad.ui.eventstreams.AdUiEvent
import com.google.android.tv.ads.IconClickFallbackImage
import com.google.android.tv.ads.IconClickFallbackImages

/**
 * Delegates to getNoOpCallbacks, so both functions return AdUiEvent.BITMAP_LOAD_FAILED, which
 * GlideBitmapLoader sends when a load throws.
 */
fun getDefaultCallbacks(): AdUiEvent = getNoOpCallbacks()

fun getNoOpCallbacks(): AdUiEvent = AdUiEvent.BITMAP_LOAD_FAILED

/**
 * Converts a list of [IconData.IconFallbackImage] into fallback images
 * with a PNG creative type.
 */
fun List<IconData.IconFallbackImage>.toTvAdIcons(): IconClickFallbackImages {
    // Every entry is tagged image/png regardless of its static resource, and width and height are
    // narrowed with toInt.
    val fallbackIcons = this.map { icon ->
        IconClickFallbackImage.builder()
            .setWidth(icon.width.toInt())
            .setHeight(icon.height.toInt())
            .setAltText(icon.altText)
            .setCreativeType("image/png")
            .setStaticResourceUri(icon.staticResource)
            .build()
    }
    return IconClickFallbackImages.builder(fallbackIcons).build()
}
