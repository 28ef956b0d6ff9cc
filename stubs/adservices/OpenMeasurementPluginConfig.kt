/* Open Measurement's settings for its plain stand-in (see PlainPlugins.kt). */
package com.veltavo.adtech.sdk.openmeasurement.plugin

import com.veltavo.adtech.common.models.SiteRegion

data class OpenMeasurementPluginConfig(val isConnectedTv: Boolean, val siteId: SiteRegion?)
