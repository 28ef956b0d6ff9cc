/*
 * Converts stored PlayerUserAttributes into the PlayerUserPreferencesData the player reads, with
 * at most one audio language and one text language.
 */
package com.veltavo.tve.player.userpreferences

import com.veltavo.luna.data.models.PlayerUserAttributes
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.tve.player.extensions.toTextStyle

class PlayerUserPreferencesMapper() {

    fun toPlayerUserPreferencesData(
        param: PlayerUserAttributes,
    ): PlayerUserPreferencesData {
        // A missing language gives an empty list, not a list holding null, and a set language
        // gives a one-item list.
        val audioTrackPreference = AudioTrackPreference(listOfNotNull(param.audioLanguage))
        val textTrackPreference = TextTrackPreference(
            languages = listOfNotNull(param.textLanguage),
            additionalProperties = param.toTextStyle(),
            enabled = param.captionsEnabled ?: false
        )

        return PlayerUserPreferencesData(
            audio = audioTrackPreference,
            text = textTrackPreference,
            null
        )
    }
}
