package com.veltavo.tve.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey

object ArtworkLoader {
    /**
     * Loads a card's artwork and hands it on, on the main thread, or null when it can't be had.
     * Callers may be on any thread: Glide starts loads from the main thread.
     */
    fun loadArtwork(context: Context, id: String, imageUrl: String?, onLoaded: (Bitmap?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            Glide.with(context).asBitmap().load(imageUrl).signature(ObjectKey(id))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = onLoaded(resource)
                    override fun onLoadFailed(errorDrawable: Drawable?) = onLoaded(null)
                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
        }
    }
}
