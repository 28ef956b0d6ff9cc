/* The mapping to the Nielsen DCR module's settings, for its plain stand-in (see NielsenModule.kt). */
package com.veltavo.adtech.sdk.nielsen.dcr.compat

import com.veltavo.adtech.nielsen.dcr.NielsenDCRConfig
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig

fun toNielsenDCRConfig(config: NielsenDcrConfig): NielsenDCRConfig? = config
