package com.veltavo.tve.ecl

import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.domain.models.Session

/**
 * The TV provider link: its state, the provider whose session is still to be requested, and
 * the migration of an older link.
 */
class EclManager {
    val migrationState = MutableLiveData(false)
    val tvProviderLinkState = MutableLiveData<String>()
    val sessionResult = MutableLiveData<Session>()

    var authState: EclState = EclState.NotLinked
    var pendingProviderId: String? = null

    fun clearSession() {
        pendingProviderId = null
    }
}
