package com.veltavo.tve.onetrust.consents

import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * The user's privacy consents. init() loads the choices saved on this device; a user who has
 * made none yet still has to be asked.
 */
class ConsentsManager(private val preferences: SharedPreferences) : DefaultLifecycleObserver {
    var isInitialized = false
        private set
    var consentedCategories: Set<String> = emptySet()
        private set

    val isConsentPending: Boolean get() = !preferences.contains(KEY_CATEGORIES)

    fun init() {
        consentedCategories = preferences.getStringSet(KEY_CATEGORIES, emptySet()).orEmpty()
        isInitialized = true
    }

    private companion object {
        const val KEY_CATEGORIES = "consented_categories"
    }
}
