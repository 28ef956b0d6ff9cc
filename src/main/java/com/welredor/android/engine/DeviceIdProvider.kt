/*
 * Exposes the device identifier, wrapped in a DeviceIdInitializer, to engine code.
 */
package com.welredor.android.engine

internal interface DeviceIdProvider {

    val deviceId: DeviceIdInitializer
}
