package com.veltavo.tve.ui.components.views.component.hero

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Fades the hero pages as they move: the page in the middle is opaque. */
class PageTransformerImpl : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}
