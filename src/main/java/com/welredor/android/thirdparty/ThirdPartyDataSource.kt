/*
 * Declares a stream of string-list maps plus a Completable sync operation.
 */
package com.welredor.android.thirdparty

import io.reactivex.Completable
import io.reactivex.Observable

internal interface ThirdPartyDataSource {

    fun observeThirdPartyData(): Observable<Map<String, List<String>>>

    fun sync(): Completable
}
