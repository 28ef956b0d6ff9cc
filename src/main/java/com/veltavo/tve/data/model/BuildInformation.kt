/*
 * Bundles the app identity with device build details, taking the manufacturer, model, SDK level
 * and release from android.os.Build by default.
 */
package com.veltavo.tve.data.model

import android.os.Build

data class BuildInformation(
    val applicationID: String = "com.example.tvapp",
    val manufacturer: String? = Build.MANUFACTURER,
    val model: String? = Build.MODEL,
    val versionSDKInt: Int = Build.VERSION.SDK_INT,
    val flavorNetwork: String = "trav",
    val versionName: String = "3.57.1",
    val debug: Boolean = false,
    val versionRelease: String = Build.VERSION.RELEASE
)
