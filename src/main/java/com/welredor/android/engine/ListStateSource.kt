package com.welredor.android.engine

import io.reactivex.Observable

internal interface ListStateSource {
    /**
     * Each emission pairs a string with a list of integers.
     */
    val state: Observable<Pair<String, List<Int>>>
}
