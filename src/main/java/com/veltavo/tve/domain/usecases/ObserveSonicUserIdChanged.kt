/*
 * Forwards each non-empty user id from the session manager to Braze through a single subscription.
 */
package com.veltavo.tve.domain.usecases

import com.veltavo.luna.SessionManager
import com.veltavo.tve.braze.BrazeManager
import io.reactivex.disposables.Disposable

/** Hands each new session user's id to Braze. */
class ObserveSonicUserIdChanged(
    private val sessionManager: SessionManager,
    private val brazeManager: BrazeManager,
) {
    private var subscription: Disposable? = null

    fun observe() {
        // Drops the earlier subscription so repeated observe() calls do not forward ids twice.
        subscription?.dispose()
        subscription = sessionManager.userIds
            .filter { it.isNotEmpty() }
            .subscribe { brazeManager.changeUser(it) }
    }
}
