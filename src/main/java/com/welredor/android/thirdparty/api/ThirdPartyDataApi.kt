package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The SDK's third-party data: the user's aliases in, each data provider's segments out; and the
 * report of which of them the user's queries used.
 */
internal interface ThirdPartyDataApi {
    @POST("thirdparty/data")
    fun getData(@Body body: ThirdPartyDataBody): Single<Map<String, List<String>>>

    @POST("thirdparty/usage")
    fun reportUsage(@Body body: ThirdPartyDataUsageBody): Completable
}
