package com.veltavo.adtech.common.models

/** The kind of device the ad SDK runs on. */
sealed class DeviceType(val formFactor: FormFactor) {
    object Android : DeviceType(FormFactor.MOBILE)

    object AndroidTv : DeviceType(FormFactor.CONNECTED_TV)
}

/** How the device is used: in the hand, or as a TV. */
enum class FormFactor { MOBILE, CONNECTED_TV }

/** The app's platform. */
enum class Platform { ANDROID, ANDROIDTV }
