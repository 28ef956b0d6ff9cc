/*
 * Holds the platform flags and optional telemetry for the Google PAL component.
 */
package com.veltavo.adtech.googlepal

import com.veltavo.adtech.googlepal.telemetry.GooglePalTelemetry

data class GooglePalConfig(
    val isAndroidTv: Boolean,
    val isIconSupported: Boolean,
    val googlePalTelemetry: GooglePalTelemetry?
)
