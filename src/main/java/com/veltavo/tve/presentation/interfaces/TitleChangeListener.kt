package com.veltavo.tve.presentation.interfaces

/** Follows the title that a screen's toolbar shows. */
interface TitleChangeListener {
    fun onTitleChanged(title: String)
}
