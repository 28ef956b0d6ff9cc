package com.veltavo.adtech.ssaibeaconing

/** How client-side beaconing of server-side ads runs. */
data class SsaiBeaconingConfig(
    val maxFutureBeaconLimitMs: Long,
    val disableWatchdog: Boolean,
)
