package com.veltavo.player.featureconfig

/** The player's feature switches; the app may replace [instance]. Error classification is on by default. */
class FeatureConfig2(val settings: Settings = Settings()) {
    /** Whether the player classifies its errors, and whether it plays through a tunnelled decoder. */
    data class Settings(val isEnabled: Boolean = true, val isTunnelingEnabled: Boolean = false)

    /** The switches that are on, by name, as in "classification,tunneling". */
    data class FeatureValues(val activeFlags: String)

    companion object {
        @Volatile
        var instance = FeatureConfig2()

        /** This player's playback info resolver is its own, not the shared (KMP) one. */
        const val isKmpPlaybackInfoResolverEnabled = false

        /** The player's requests carry no CMCD data. */
        const val isCmcdEnabled = false

        val featureValues: FeatureValues
            get() = with(instance.settings) {
                FeatureValues(listOfNotNull("classification".takeIf { isEnabled }, "tunneling".takeIf { isTunnelingEnabled }).joinToString(","))
            }
    }
}
