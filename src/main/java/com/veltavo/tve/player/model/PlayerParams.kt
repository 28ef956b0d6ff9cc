package com.veltavo.tve.player.model

import android.content.Context
import android.view.ViewGroup
import com.veltavo.luna.data.models.ContentItem
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData

/** What a player screen builds its player with: the view it shows in, its settings, and the screen's callbacks. */
data class PlayerParams(
    val context: Context,
    val playerContainer: ViewGroup,
    val playerSettings: PlayerSettings,
    val isLive: Boolean,
    val backButtonClickListener: () -> Unit,
    val mvpdAuthCallback: () -> Unit,
    val skipToNextCallback: (Boolean, ContentItem) -> Unit,
    val autoPlayCancelled: (Boolean) -> Unit,
)

/** The user's preferences a player starts with (none keeps the last ones), and whether it may stream over a mobile network. */
data class PlayerSettings(
    val userPreferencesData: PlayerUserPreferencesData?,
    val streamOverCellular: Boolean,
)
