package com.veltavo.adtech.sdk.nielsen.dcr.compat

import com.veltavo.adtech.nielsen.dcr.NielsenDCRConfig
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig

/** The Nielsen DCR module's settings; a section without an endpoint is incomplete and gives none. */
fun toNielsenDCRConfig(config: NielsenDcrConfig): NielsenDCRConfig? = config.takeIf { !it.endpoint.isNullOrBlank() }
