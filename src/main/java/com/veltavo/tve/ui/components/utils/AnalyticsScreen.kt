package com.veltavo.tve.ui.components.utils

/** The screens that analytics events name. */
enum class AnalyticsScreen(val screenName: String) {
    LOGIN("login"),
    HOME("home"),
    WELCOME("welcome"),
    ACCOUNT("account"),
    NOTIFICATIONS("notifications"),
}
