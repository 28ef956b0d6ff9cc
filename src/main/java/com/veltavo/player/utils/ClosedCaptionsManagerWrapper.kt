package com.veltavo.player.utils

import android.content.Context
import android.view.accessibility.CaptioningManager
import androidx.media3.ui.CaptionStyleCompat

/** The caption style the user set in the system's settings, or the default while captions are off there. */
class ClosedCaptionsManagerWrapper(private val context: Context) {
    fun getCaptionStyle(): CaptionStyleCompat {
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
        return captioningManager?.takeIf { it.isEnabled }
            ?.let { CaptionStyleCompat.createFromCaptionStyle(it.userStyle) }
            ?: CaptionStyleCompat.DEFAULT
    }
}
