package com.veltavo.tve.player.userpreferences

import android.content.SharedPreferences
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.PlayerUserAttributes

/**
 * Keeps the user's player attributes on the device. A player's audio and caption choices are
 * saved when they are refreshed, as the player ends, and the next player starts with them.
 */
class PlayerUserAttributesUpdater(private val preferences: SharedPreferences) {
    private var changed: PlayerUserAttributes = attributes()

    fun attributes(): PlayerUserAttributes = preferences.getString(KEY, null)
        ?.let { LunaClient.json.decodeFromString(PlayerUserAttributes.serializer(), it) } ?: PlayerUserAttributes()

    fun updateAudioLanguage(language: String) {
        changed = changed.copy(audioLanguage = language)
    }

    fun updateTextTrack(language: String, textStyle: String?) {
        changed = changed.copy(textLanguage = language, textStyle = textStyle)
    }

    fun updateCaptionsEnabled(enabled: Boolean) {
        changed = changed.copy(captionsEnabled = enabled)
    }

    fun refresh() {
        preferences.edit().putString(KEY, LunaClient.json.encodeToString(PlayerUserAttributes.serializer(), changed)).apply()
    }

    private companion object {
        const val KEY = "player_user_attributes"
    }
}
