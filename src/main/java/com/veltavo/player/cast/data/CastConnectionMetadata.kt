package com.veltavo.player.cast.data

/** What the sender tells the cast receiver of itself when it connects, merged into the receiver's custom data. */
data class CastConnectionMetadata(val customData: Map<String, String> = emptyMap())
