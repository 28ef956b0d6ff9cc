package com.veltavo.adtech.pauseads.domain

/** A pause ad's beacon: its impression or its completion, sent to its URL. */
sealed class PauseBeacon(val beacon: Beacon) {
    class Impression(beacon: Beacon) : PauseBeacon(beacon)
    class Completion(beacon: Beacon) : PauseBeacon(beacon)

    data class Beacon(val url: String)
}
