package com.veltavo.luna.presentation

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** The toolbar of Luna's screens; a subclass may take back presses first. */
open class LunaToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Toolbar(context, attrs) {

    /** Whether the toolbar used the back press; the plain toolbar leaves it to the screen. */
    open fun handleBackPressed(): Boolean = false
}
