package com.welredor.android.context

import com.welredor.android.event.api.model.ClientInfo

/** What the SDK's events tell of their client: the platform and app, and the view the user is on. */
internal class ClientContextProvider(val clientInfo: ClientInfo) {
    @Volatile
    var viewId: String? = null
}
