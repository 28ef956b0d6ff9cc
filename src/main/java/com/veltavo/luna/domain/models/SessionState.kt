/*
 * Either no session yet, or an established one carrying its Session.
 */
package com.veltavo.luna.domain.models

sealed class SessionState {
    object None : SessionState()
    data class Established(val session: Session) : SessionState()
}
