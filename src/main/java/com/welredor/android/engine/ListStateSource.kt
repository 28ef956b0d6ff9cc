/*
 * Provides an RxJava stream pairing a string with a list of integers.
 */
package com.welredor.android.engine

import io.reactivex.Observable

internal interface ListStateSource {
    fun getListStateStream(): Observable<Pair<String, List<Int>>>
}
