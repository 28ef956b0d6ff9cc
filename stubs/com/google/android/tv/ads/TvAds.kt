/*
 * Plain stand-in for Google's Android TV ads library (com.google.android.tv:tv-ads, not served):
 * the fallback images of an ad icon's click, and the manager that hands them to the TV launcher,
 * which renders the ads transparency menu as a system overlay (a device part, not rebuilt). It
 * keeps what it was handed and shows nothing.
 */
package com.google.android.tv.ads

import android.content.Context

class IconClickFallbackImage private constructor(
    val width: Int, val height: Int, val altText: String, val creativeType: String, val staticResourceUri: String,
) {
    class Builder internal constructor() {
        private var width = 0
        private var height = 0
        private var altText = ""
        private var creativeType = ""
        private var staticResourceUri = ""

        fun setWidth(width: Int) = apply { this.width = width }
        fun setHeight(height: Int) = apply { this.height = height }
        fun setAltText(altText: String) = apply { this.altText = altText }
        fun setCreativeType(creativeType: String) = apply { this.creativeType = creativeType }
        fun setStaticResourceUri(uri: String) = apply { staticResourceUri = uri }
        fun build() = IconClickFallbackImage(width, height, altText, creativeType, staticResourceUri)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class IconClickFallbackImages private constructor(val iconClickFallbackImageList: List<IconClickFallbackImage>) {
    class Builder internal constructor(private val images: List<IconClickFallbackImage>) {
        fun build() = IconClickFallbackImages(images)
    }

    companion object {
        @JvmStatic fun builder(images: List<IconClickFallbackImage>) = Builder(images)
    }
}

class AdsControlsManager(context: Context) {
    /** The fallback images of each icon click, in order. */
    val handled = mutableListOf<IconClickFallbackImages>()

    fun handleIconClick(images: IconClickFallbackImages) {
        handled += images
    }
}
