package com.veltavo.player.exoplayer

import androidx.media3.exoplayer.analytics.AnalyticsListener

/** The base of the player's listeners that also hear ExoPlayer's analytics callbacks. */
abstract class BaseExoPlayerListener : AnalyticsListener
