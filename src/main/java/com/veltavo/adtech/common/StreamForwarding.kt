package com.veltavo.adtech.common

import com.veltavo.adtech.common.network.StreamCombiner
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

/** Hands the request to the combiner, whose stream gives its answer with the metadata and URL. */
fun Single<Response<ResponseBody>>.forwardTo(combiner: StreamCombiner, metadata: Any?, url: String) =
    combiner.forward(map { Triple(it, metadata, url) })
