package com.veltavo.luna.domain.models

import kotlinx.serialization.Serializable

/**
 * A session with the API. A session with a token is logged in, anonymous or signed in through
 * a TV provider (providerId). linkExpired tells that this device's provider link has lapsed.
 */
@Serializable
data class Session(
    val token: String = "",
    val userId: String = "",
    val providerId: String? = null,
    val linkExpired: Boolean = false,
) {
    fun isLoggedIn(): Boolean = token.isNotEmpty()
}
