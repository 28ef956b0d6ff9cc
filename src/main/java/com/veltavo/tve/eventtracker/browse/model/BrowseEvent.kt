package com.veltavo.tve.eventtracker.browse.model

/** A screen shown, with the time its content took to load and the time it took to paint. */
data class BrowseEvent(val screenName: String, val contentLoadTime: Long, val screenPaintTime: Long)

/** A screen's load: the time its content took to load and the time it took to paint. */
data class ScreenLoadEvent(val screenName: String, val contentLoadTime: Long, val screenPaintTime: Long)
