package com.welredor.android.engine

/** The device id that the engine starts with. */
data class DeviceIdInitializer(val deviceId: String)
