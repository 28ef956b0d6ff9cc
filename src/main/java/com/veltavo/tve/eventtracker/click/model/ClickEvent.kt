package com.veltavo.tve.eventtracker.click.model

/**
 * A click on a screen element; a context click is one on the screen's own controls, such as back,
 * a consent click one that opens the consent preferences, and an error page's click one on an
 * error's buttons.
 */
data class ClickEvent(
    val element: String,
    val isContextClick: Boolean = false,
    val targetText: String? = null,
    val componentStyle: String? = null,
    val pageSection: String? = null,
    val sectionElement: String? = null,
    val isConsentClick: Boolean = false,
    val fromErrorPage: Boolean = false,
)
