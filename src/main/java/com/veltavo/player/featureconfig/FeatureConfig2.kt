package com.veltavo.player.featureconfig

/** The player's feature switches; the app may replace [instance]. Error classification is on by default. */
class FeatureConfig2(val settings: Settings = Settings()) {
    /** Whether the player classifies its errors, and whether it plays through a tunnelled decoder. */
    data class Settings(val isEnabled: Boolean = true, val isTunnelingEnabled: Boolean = false)

    companion object {
        @Volatile
        var instance = FeatureConfig2()
    }
}
