package com.veltavo.adtech.core.models

/** A feature that a stream offers, as its timeline payload lists it. */
enum class StreamFeature { PAUSE_ADS, BRIGHTLINE }
