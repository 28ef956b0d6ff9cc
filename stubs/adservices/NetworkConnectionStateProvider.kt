/*
 * Plain stand-in for the device's connection, which the ad SDK's host hands in: it reports no
 * change, so the Nielsen DCR module takes the device as connected (its initial state).
 */
package com.veltavo.adtech.common.network

import io.reactivex.Observable

class NetworkConnectionStateProvider {
    fun connectionState(): Observable<NetworkState> = Observable.never()
}
