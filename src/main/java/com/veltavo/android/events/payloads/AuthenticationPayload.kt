package com.veltavo.android.events.payloads

/** A change of the user's sign-in state. */
data class AuthenticationPayload(val actionType: ActionType) {
    enum class ActionType { LOGIN, LOGOUT, FORCED_LOGOUT }
}
