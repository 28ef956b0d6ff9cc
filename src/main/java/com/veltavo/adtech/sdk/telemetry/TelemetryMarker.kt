/*
 * Marker attribute type with no members beyond TelemetryAttributes.
 */
package com.veltavo.adtech.sdk.telemetry

interface TelemetryMarker : TelemetryAttributes
