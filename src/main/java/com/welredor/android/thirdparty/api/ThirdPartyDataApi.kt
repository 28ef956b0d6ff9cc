package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The SDK's third-party data: the user's aliases in, each data provider's segments out. */
internal interface ThirdPartyDataApi {
    @POST("thirdparty/data")
    fun getData(@Body body: ThirdPartyDataBody): Single<Map<String, List<String>>>
}
