package com.veltavo.luna.presentation.models

/** Whether a screen shows an error, and which. */
sealed class ErrorState {
    object Hidden : ErrorState()
    data class Shown(val message: String) : ErrorState()
}
