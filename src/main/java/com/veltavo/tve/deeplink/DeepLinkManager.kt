package com.veltavo.tve.deeplink

import android.net.Uri

/** The deep link that the app was opened with, until it is handled. */
class DeepLinkManager {

    /** A deep link's action: its host, as in tve://link or tve://video/123. */
    data class DeepLinkAction(val name: String, val uri: Uri)

    private var pending: Uri? = null

    fun setDeepLink(uri: Uri?) {
        pending = uri
    }

    fun getAction(): DeepLinkAction? = pending?.let { uri -> uri.host?.let { DeepLinkAction(it, uri) } }

    fun resolve(): DeepLinkDestination =
        if (pending == null) DeepLinkDestination.NONE else DeepLinkDestination.ROUTE
}
