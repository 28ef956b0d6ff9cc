package com.veltavo.tve.ui.components.utils

/** The screen and component styles that analytics events name. */
enum class ComponentStyle(val value: String) {
    CMP_LIGHT("cmp-light"),
    PLAYER_ERROR_PAGE("player-error-page"),
    SIGNINSUCCESS("sign-in-success"),
    WELCOME("welcome");

    val screenName: String get() = value
}

/** The elements that click events name. */
enum class ClickElement(val value: String) {
    BACKBUTTON("back-button"),
    CMP("cmp"),
    LINK("link"),
    ERROR_CTA("error-cta"),
}

/** The page sections that click events name. */
enum class PageSection(val value: String) {
    ABOUT("about"),
}
