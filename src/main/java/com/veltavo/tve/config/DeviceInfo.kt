package com.veltavo.tve.config

import android.os.Build

object DeviceInfo {
    /** Amazon's Fire TV devices: their models start with "AFT". */
    fun isFireTv(): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.startsWith("AFT")
}
