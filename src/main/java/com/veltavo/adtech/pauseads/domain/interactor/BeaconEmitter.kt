package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.pauseads.domain.PauseBeacon

/** Sends a pause ad's beacon; the result holds the response code. A request that gets no answer throws. */
interface BeaconEmitter {
    suspend fun emit(beacon: PauseBeacon): Result

    sealed class Result(private val responseCode: Int) {
        fun value(): Int = responseCode

        class Sent(responseCode: Int) : Result(responseCode)

        class Refused(responseCode: Int) : Result(responseCode)
    }
}
