package com.veltavo.adtech.pir.services

import com.veltavo.adtech.common.models.DeviceType

/**
 * The id that a playback request gives its viewer: the user on this kind of device, or none while
 * ad tracking is limited.
 */
fun buildPirId(userId: String?, deviceType: DeviceType, isLimitAdTracking: Boolean): String =
    if (isLimitAdTracking || userId == null) "" else "${deviceType.formFactor.name.lowercase()}:$userId"
