package com.veltavo.common.webview

import android.webkit.WebView

object WebViewUtils {
    /** Shows a page held in a string; it has no base URL, so only absolute links resolve. */
    fun loadHtml(webView: WebView, html: String) =
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}
