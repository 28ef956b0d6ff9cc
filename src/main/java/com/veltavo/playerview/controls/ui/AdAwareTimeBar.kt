package com.veltavo.playerview.controls.ui

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar

/** The player controls' time bar. */
class AdAwareTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DefaultTimeBar(context, attrs)
