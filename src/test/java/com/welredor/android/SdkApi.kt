package com.welredor.android

import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/** One of the segments SDK's APIs at the base URL, with the JSON and Rx adapters the SDK uses. */
inline fun <reified T> sdkApi(baseUrl: String, moshi: Moshi): T =
    Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(T::class.java)
