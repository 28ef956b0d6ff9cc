package com.veltavo.player.pref

import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import io.reactivex.Single

/** The user's preferences that a load starts with, read from the app's preferences and kept for the cast session. */
class PlayerUserPreferenceManager(private val userPreferences: PlayerUserPreferences?) {
    private var cached: PlayerUserPreferencesData? = null

    fun loadDefaultsFromUserPreferences(): Single<PlayerUserPreferencesData> =
        Single.fromCallable { userPreferences?.currentUserPreference ?: PlayerUserPreferencesData(null, null) }
            .doOnSuccess { cached = it }

    fun cachedPreferences(): PlayerUserPreferencesData? = cached
}
