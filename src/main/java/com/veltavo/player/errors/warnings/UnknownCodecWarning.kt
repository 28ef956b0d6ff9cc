package com.veltavo.player.errors.warnings

/** A codec the player cannot name; playback goes on, and this is reported as a warning. */
class UnknownCodecWarning(message: String) : Exception(message)
