package com.veltavo.tve.presentation.badge.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Where a card shows its badge label; the hero carousel's items have none, so it stays hidden. */
class CustomBadgeLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
