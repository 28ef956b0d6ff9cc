package com.veltavo.adtech.freewheel.videoview.domain

/** A FreeWheel video view beacon: the URL that reports the view. */
data class VideoViewBeacon(val url: BeaconUrl)

@JvmInline
value class BeaconUrl(val value: String)
