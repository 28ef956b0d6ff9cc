package com.veltavo.tve.ui.components.views

import android.widget.ImageView
import com.bumptech.glide.Glide

object ViewImageLoader {
    fun load(imageView: ImageView, url: String) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
