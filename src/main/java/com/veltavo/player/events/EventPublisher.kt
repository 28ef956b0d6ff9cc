package com.veltavo.player.events

/** Where the player's parts publish their events, for the others to consume. */
interface EventPublisher {
    fun publish(event: Any)
}
