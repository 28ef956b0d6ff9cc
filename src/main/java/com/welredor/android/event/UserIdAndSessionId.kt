/*
 * Pairs a user id with its session id for subscribers.
 */
package com.welredor.android.event

internal data class UserIdAndSessionId(val userId: String, val sessionId: String)
