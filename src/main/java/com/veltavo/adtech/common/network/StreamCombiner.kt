package com.veltavo.adtech.common.network

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

/** Whether the device can reach the network. */
open class NetworkState(val isConnected: Boolean)

/** The state taken before the device reports one: connected. */
class InitialNetworkState : NetworkState(true)

/** A request's answer, with the metadata and the URL that it was sent with. */
typealias ForwardedAnswer = Triple<Response<ResponseBody>, Any?, String>

/**
 * Joins the answers of the requests forwarded to it into one stream. A request forwarded while
 * the device is offline is sent once it is back; a request that fails is logged and left out.
 */
class StreamCombiner private constructor(states: Observable<NetworkState>, initialState: NetworkState) {
    private val states = states.startWith(initialState).replay(1).autoConnect()
    private val requests = PublishSubject.create<Single<ForwardedAnswer>>().toSerialized()

    fun forward(request: Single<ForwardedAnswer>) = requests.onNext(request)

    fun observe(): Observable<ForwardedAnswer> = requests.flatMapMaybe { request ->
        states.filter { it.isConnected }.firstElement()
            .flatMapSingleElement { request }
            .doOnError { Timber.e(it) }
            .onErrorComplete()
    }

    companion object {
        fun create(states: Observable<NetworkState>, initialState: NetworkState) = StreamCombiner(states, initialState)
    }
}
