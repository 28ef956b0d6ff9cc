package com.ralranex.adtech.ad.ui

import android.graphics.Bitmap
import com.veltavo.player.common.models.timeline.vastdata.IconData

/**
 * The "why this ad" icon of the ad that plays: its image (null once cleared), its corner, its
 * click-through, the image to show for its click offline, and whether it is Google's TV ads icon,
 * whose click goes to the TV with its fallback images.
 */
data class WtaIconState(
    val iconBitmap: Bitmap?,
    val iconQuadrant: QuadrantHolder.IconQuadrant,
    val iconClickUrl: String?,
    val fallbackBitmap: Bitmap?,
    val isTvAdsByGoogle: Boolean,
    val programName: String,
    val fallbackImages: List<IconData.IconFallbackImage>,
) {
    object QuadrantHolder {
        /** The corners of the video, in reading order: top left, top right, bottom left, bottom right. */
        enum class IconQuadrant { ONE, TWO, THREE, FOUR }
    }
}
