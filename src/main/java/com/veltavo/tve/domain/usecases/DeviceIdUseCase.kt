package com.veltavo.tve.domain.usecases

import com.veltavo.tve.data.repositories.AppRepository
import java.util.UUID

/** This install's device id: made once, then kept. */
class DeviceIdUseCase(private val repository: AppRepository) {
    @Synchronized
    fun getDeviceId(): String =
        repository.getDeviceId() ?: UUID.randomUUID().toString().also { repository.saveDeviceId(it) }
}
