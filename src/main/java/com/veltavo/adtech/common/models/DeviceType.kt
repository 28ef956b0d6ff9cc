package com.veltavo.adtech.common.models

/** The kind of device the ad SDK runs on. */
sealed class DeviceType {
    object Android : DeviceType()

    object AndroidTv : DeviceType()
}
