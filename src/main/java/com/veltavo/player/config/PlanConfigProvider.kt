package com.veltavo.player.config

/** The playback plan's settings: whether the ads are stitched into the stream on the server. */
object PlanConfigProvider {
    var serverSideAdInsertion = false
}
