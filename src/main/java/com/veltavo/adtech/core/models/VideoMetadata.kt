package com.veltavo.adtech.core.models

/** The video that a stream plays, as the measurement modules name it. */
data class VideoMetadata(val videoId: String)
