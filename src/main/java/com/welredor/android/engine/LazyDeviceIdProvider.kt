/*
 * Supplies the device id on first access, reusing the id in the repository or generating and
 * storing a new one.
 */
package com.welredor.android.engine

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository

internal class LazyDeviceIdProvider(
    repository: FetchTimeRepository<String>,
    deviceIdGeneratorFunc: () -> String
) : DeviceIdProvider {

    private val lazyDeviceId: Lazy<DeviceIdInitializer> = lazy {
        // Reuse the stored device id, otherwise generate and persist a new one
        val deviceId = when (val cachedDeviceId = repository.get().toOption()) {
            is Some -> cachedDeviceId.value
            is None -> deviceIdGeneratorFunc().also {
                // Storing the new id lets later instances read it back instead of generating a
                // different one.
                repository.store(it)
            }
        }

        DeviceIdInitializer(deviceId)
    }

    /**
     * Every read returns the same DeviceIdInitializer, because the lazy block runs only once.
     */
    override val deviceId: DeviceIdInitializer
        get() = lazyDeviceId.value
}
