package com.veltavo.player.featureconfig

/** One of the player's features, set by name to a value: a flag, or a JSON document. */
data class FeatureConfig(val name: String, val value: String)
