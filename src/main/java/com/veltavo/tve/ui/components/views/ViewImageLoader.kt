/*
 * Loads images from URLs into image views with Glide. load only shows the image.
 * loadImageWithCallbacks adds a request listener that calls success or error once the request
 * ends. loadImage passes an empty error callback to it.
 */
package com.veltavo.tve.ui.components.views

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object ViewImageLoader {
    fun load(imageView: ImageView, url: String) {
        Glide.with(imageView).load(url).into(imageView)
    }
}

/** Shows the image at the URL, and then says whether it loaded. */
fun ImageView.loadImageWithCallbacks(url: String, success: () -> Unit, error: () -> Unit) {
    Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            error()
            // False lets Glide go on with its usual failure handling of the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            success()
            // False, so Glide still puts the drawable into the view; returning true would leave it
            // unset.
            return false
        }
    }).into(this)
}

/** Shows the image at the URL, and then says that it loaded. */
fun ImageView.loadImage(url: String, onImageLoaded: () -> Unit) = loadImageWithCallbacks(url, onImageLoaded) {}
