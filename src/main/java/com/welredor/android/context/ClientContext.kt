package com.welredor.android.context

import com.welredor.android.identify.UserIdStorage

/** Whom the SDK's metrics are about: the current user. */
internal class ClientContext(private val userIdStorage: UserIdStorage) {
    fun get(): String = userIdStorage.userId
}
