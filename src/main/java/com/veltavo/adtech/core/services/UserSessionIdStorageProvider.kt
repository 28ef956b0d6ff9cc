package com.veltavo.adtech.core.services

/** Keeps the user session id of the last playback request. */
interface UserSessionIdStorageProvider {
    val userSessionId: String?

    fun saveUserSessionId(userSessionId: String?)
}
