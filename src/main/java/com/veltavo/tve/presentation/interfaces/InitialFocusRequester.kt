package com.veltavo.tve.presentation.interfaces

/** A screen that chooses which of its views takes focus when it is shown. */
interface InitialFocusRequester {
    fun requestInitialFocus()
}
