package com.veltavo.tve.player

import com.veltavo.luna.data.models.ContentItem

/** The video that plays after the current one, if any; the player screen sets it as it loads a video. */
class UpNextContentMetaDataProvider {
    @Volatile
    private var upNext: ContentItem? = null

    fun setUpNextContent(content: ContentItem?) {
        upNext = content
    }

    fun hasUpNextContent() = upNext != null

    fun getUpNextContent(): ContentItem = checkNotNull(upNext) { "No video plays next." }
}
