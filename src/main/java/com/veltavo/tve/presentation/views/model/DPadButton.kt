package com.veltavo.tve.presentation.views.model

/** A D-pad key that a view passes on. */
enum class DPadButton {
    DOWN,
}
