package com.veltavo.player.common.errors

/** A player call made when the player cannot take it, as before it is built or after it is destroyed. */
class PlayerException(message: String? = null) : RuntimeException(message)
