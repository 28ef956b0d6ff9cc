package com.veltavo.player.ui.common.util

import android.view.View

/** Moves the focus to this view, as the D-pad would. */
fun View.requestViewFocus(): Boolean = requestFocus()
