package com.veltavo.tve.eventtracker.click.model

/** A click on a screen element; a context click is one on the screen's own controls, such as back. */
data class ClickEvent(val clkElmnt: String, val isContextClick: Boolean = false)
