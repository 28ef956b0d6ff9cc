package com.veltavo.luna.utils

import android.net.Uri

/** Asks the image service for an image at the width it is shown, as PNG when it has transparency. */
open class ImageUrlBuilder {
    open fun buildImageUrl(imageUrl: String, pixelWidth: Int, hasTransparency: Boolean): String =
        Uri.parse(imageUrl).buildUpon()
            .appendQueryParameter("w", pixelWidth.toString())
            .apply { if (hasTransparency) appendQueryParameter("f", "png") }
            .build().toString()
}
