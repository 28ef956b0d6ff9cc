package com.veltavo.player.common.errors

import com.veltavo.player.common.core.Player

/** A player was built while another still lives; it must be destroyed first. */
class ExistingPlayerException(val player: Player) : RuntimeException("A player already exists; destroy it before building another.")
