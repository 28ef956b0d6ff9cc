/*
 * Wraps a BadgeComposeView in a FrameLayout and controls when it is shown and torn down. On
 * attach, a post to the parent defers reattachBadge, which clears the children and adds the badge
 * from the lifecycleScope of the view tree's lifecycle owner. On detach, the badge is released and
 * removed before the superclass detaches.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.veltavo.tve.presentation.badge.ui.BadgeComposeView
import kotlinx.coroutines.launch

open class CustomBadgeLabelViewTV
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val badgeView = BadgeComposeView(context).apply {
    setViewCompositionStrategy(ViewCompositionStrategy.c.b)
  }

  fun disposeBadge() {
    badgeView.dispose()
  }

  fun reattachBadge() {
    // If no lifecycle owner is found up the view tree, nothing is launched and the badge stays
    // unattached.
    this.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
      removeAllViews()
      addView(badgeView)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    (parent as? ViewGroup)?.apply {
      post {
        reattachBadge()
      }
    }
  }
  override fun onDetachedFromWindow() {
    badgeView.release()
    removeAllViews()
    super.onDetachedFromWindow()
  }
}
