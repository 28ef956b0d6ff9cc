/* Plain stand-in for the legacy Gemius plug-in: see PlainPlugins.kt. */
package com.veltavo.adtech.sdk.gemius

import android.content.Context
import com.veltavo.adtech.sdk.AdTechSdkDependencies
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.openmeasurement.PlainPlayerPlugin

class GemiusPlugin : PlainPlayerPlugin()

fun createLegacyGemiusPlugin(config: AdTechConfig, context: Context, dependencies: AdTechSdkDependencies): GemiusPlugin =
    GemiusPlugin()
