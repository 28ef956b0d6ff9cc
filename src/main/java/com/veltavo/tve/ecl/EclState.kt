package com.veltavo.tve.ecl

/** Whether the device is linked to a TV provider. */
sealed class EclState {
    object NotLinked : EclState()
    data class Linked(val providerId: String) : EclState()
}
