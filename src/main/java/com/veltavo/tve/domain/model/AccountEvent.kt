package com.veltavo.tve.domain.model

/** What the account screen is asked to do: open a screen, or show a message. */
sealed class AccountEvent {
    data class OpenMyList(val pageUrl: String) : AccountEvent()
    object OpenAbout : AccountEvent()
    object OpenDebug : AccountEvent()
    data class OpenWebView(val data: WebViewData) : AccountEvent()
    object OpenNotificationSettings : AccountEvent()
    object ShowErrorToast : AccountEvent()
    data class ShowToast(val message: String) : AccountEvent()
}

/** A web page to show in the app: its URL, its title and its alias. */
data class WebViewData(val url: String, val title: String, val alias: String)
