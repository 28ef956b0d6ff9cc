package com.veltavo.player

/** How far above the video view's bottom edge the captions keep, in percent of its height. */
class SafeZoneConfig(private val bottomMarginInPercentage: Float) {
    fun getBottomMarginInPercentage(): Float = bottomMarginInPercentage
}
