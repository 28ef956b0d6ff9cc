package com.veltavo.luna.tv.presentation

import android.view.View

/** Opens the side nav to show its titles, and closes it to its icons. */
internal class SideNavAnimator {
    fun expand(titles: List<View>) = titles.forEach { it.animate().alpha(1f).setDuration(DURATION) }

    fun collapse(titles: List<View>) = titles.forEach { it.animate().alpha(0f).setDuration(DURATION) }

    private companion object {
        const val DURATION = 200L
    }
}
