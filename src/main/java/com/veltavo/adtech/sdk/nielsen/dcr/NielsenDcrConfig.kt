package com.veltavo.adtech.sdk.nielsen.dcr

/** The Nielsen DCR partner's settings, where its pings and EMM ping go, and whether the user opted out or measures under a session id. */
data class NielsenDcrConfig(
    val appId: String,
    val appVersion: String,
    val clientId: String,
    val sourceId: String,
    val deviceId: String?,
    val productName: String,
    val productVersion: String,
    val sessionConfig: Mode,
    val endpoint: String? = null,
    val emmPingUrl: String? = null,
) {
    sealed class Mode {
        object OptOut : Mode()

        data class SessionId(val sessionId: String) : Mode()
    }
}
