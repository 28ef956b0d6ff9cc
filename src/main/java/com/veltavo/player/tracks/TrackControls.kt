package com.veltavo.player.tracks

/**
 * The track choices the player offers its users: its audio tracks and its captions. Both start
 * following the player's tracks as the player is made.
 */
class TrackControls(val audio: PlaybackMode, val captions: PlaybackMode) {
    init {
        audio.initialize(false)
        captions.initialize(false)
    }
}
