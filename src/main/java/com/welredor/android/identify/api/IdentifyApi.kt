package com.welredor.android.identify.api

import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The SDK's identify endpoint: the user's aliases in, the user's alias out. */
internal interface IdentifyApi {
    @POST("identify")
    fun identify(@Body body: IdentifyBody): Single<IdentifyResponse>
}
