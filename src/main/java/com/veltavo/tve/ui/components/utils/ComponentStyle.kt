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
    OK("ok"),
    NONE("none"),
    LINK_TV_PROVIDER("link-tv-provider"),
}

/** The kinds of error that error events name. */
enum class ErrorPostfixType {
    AUTHENTICATION,
    AUTHORIZATION,
    CONCURRENTSTREAMLIMIT,
    NETWORKCONNECTION,
    PLAYBACK,
}

/** The page sections that click events name. */
enum class PageSection(val value: String) {
    ABOUT("about"),
}
