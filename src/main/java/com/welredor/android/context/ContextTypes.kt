package com.welredor.android.context

/** The kinds of client that an event's "client" context names under "type". */
internal enum class ContextTypes(val value: String) {
    MOBILE("mobile"),
    TV("tv"),
    WEB("web"),
}
