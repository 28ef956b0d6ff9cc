package com.veltavo.player.config

/** The screen modes the player's UI supports. */
enum class SupportedUiMode { FULLSCREEN_LANDSCAPE_AND_LANDSCAPE_AND_PORTRAIT }
