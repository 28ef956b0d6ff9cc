/*
 * Plain stand-ins for ad services whose client modules are not part of this program (no file
 * describes what they track or send): AdSparx, the app's event stream, the ping beacons and
 * Comscore (whose SDK no registry serves). Each bootstrapper gives the ad SDK a module factory
 * whose modules follow no event and report nothing, so that the SDK's assembly runs.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.ModuleEvent
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import io.reactivex.Observable

/** A module factory for a service that is not part of this program: its modules report nothing. */
internal class PlainAdModuleFactory : AdModule.AdModuleFactory {
    override fun create(coordinatorApi: CoordinatorApi): AdModule<ModuleEvent> = object : AdModule<ModuleEvent> {
        override fun output(): Observable<ModuleEvent> = Observable.empty()
    }
}

object AdSparxModuleBootstrapper {
    fun bootstrap(networkService: NetworkService): AdModule.AdModuleFactory = PlainAdModuleFactory()
}

object EventStreamModuleBootstrapper {
    fun bootstrap(deviceType: DeviceType, eventStreamsCallbacks: AdTechEventStreamsCallbacks): AdModule.AdModuleFactory =
        PlainAdModuleFactory()
}
