package com.veltavo.player.tracks

/** The track choices the player offers its users. */
class TrackControls
