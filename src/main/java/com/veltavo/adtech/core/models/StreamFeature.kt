package com.veltavo.adtech.core.models

/** A feature as a stream's timeline payload lists it; the ad SDK's parts take a listed feature as one to turn off. */
enum class StreamFeature { PAUSE_ADS, BRIGHTLINE }
