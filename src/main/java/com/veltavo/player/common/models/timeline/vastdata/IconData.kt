package com.veltavo.player.common.models.timeline.vastdata

import kotlinx.serialization.Serializable

/**
 * An ad's icon (VAST's Icon), such as "why this ad": its program, its place over the video
 * ([xPosition] "left" or "right", [yPosition] "top" or "bottom"), its image, its click-through and
 * the images to show for its click where no page can be opened.
 */
@Serializable
data class IconData(
    val program: String,
    val xPosition: String,
    val yPosition: String,
    val staticResource: String,
    val clickThrough: String? = null,
    val fallbackImages: List<IconFallbackImage> = emptyList(),
) {
    @Serializable
    data class IconFallbackImage(val width: Long, val height: Long, val altText: String, val staticResource: String)
}
