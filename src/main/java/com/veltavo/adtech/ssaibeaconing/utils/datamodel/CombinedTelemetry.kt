package com.veltavo.adtech.ssaibeaconing.utils.datamodel

/**
 * Provides a number of data models for telemetry as part of an ad beacon event.
 */
interface CombinedTelemetry : AdBreakTelemetry, TelemetryInfo
