package com.veltavo.luna.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Shows the image at the URL, built for the view's width, else the resource, else the
 * placeholder drawable, which also stands while the URL loads.
 */
fun ImageView.loadImage(
    imageUrl: String?,
    @DrawableRes resource: Int?,
    @DrawableRes drawableId: Int,
    transformStrategy: ImageUrlBuilder = ImageUrlBuilder(),
) {
    when {
        !imageUrl.isNullOrEmpty() -> {
            val width = if (width > 0) width else resources.displayMetrics.widthPixels / 10
            Glide.with(this).load(transformStrategy.buildImageUrl(imageUrl, width, false))
                .placeholder(drawableId).error(drawableId).into(this)
        }
        resource != null -> setImageResource(resource)
        else -> setImageResource(drawableId)
    }
}
