package com.veltavo.tve.onetrust.consents

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import io.reactivex.Completable

/**
 * The user's privacy consents, through the consent SDK. init() asks a user who has made no
 * choice yet, with the SDK's banner; the preference centre opens on request.
 */
class ConsentsManager(private val oneTrust: OneTrustConsentsManager) : DefaultLifecycleObserver by oneTrust {

    fun init() {
        if (oneTrust.isConsentRequired()) oneTrust.showBanner()
    }

    /** The consent SDK is in use once it knows the user's country. */
    fun isConsentEnabled(): Boolean = oneTrust.getCountryCode().isNotEmpty()

    fun showConsentPreferences(activity: AppCompatActivity): Completable = oneTrust.showPreferenceCenter(activity)
}
