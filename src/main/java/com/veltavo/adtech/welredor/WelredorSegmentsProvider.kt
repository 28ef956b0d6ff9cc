package com.veltavo.adtech.welredor

/** The user's audience segments from the segments SDK, for the playback request. */
interface WelredorSegmentsProvider {
    fun segments(): List<String>
}
