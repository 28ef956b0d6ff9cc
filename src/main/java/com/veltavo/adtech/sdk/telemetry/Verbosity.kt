package com.veltavo.adtech.sdk.telemetry

/** How much of an event's attributes logEvent writes. */
enum class Verbosity { Minimal, Verbose }
