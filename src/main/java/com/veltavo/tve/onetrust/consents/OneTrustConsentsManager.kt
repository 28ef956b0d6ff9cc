/*
 * Declares a consent contract that also observes a lifecycle, with category lookup and the
 * preference-center display returned as Rx Single and Completable streams and the other calls
 * answering synchronously.
 */
package com.veltavo.tve.onetrust.consents

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import io.reactivex.Completable
import io.reactivex.Single

interface OneTrustConsentsManager : DefaultLifecycleObserver {
    fun getConsentCategories(): Single<List<ConsentCategory>>
    fun getCountryCode(): String
    fun showPreferenceCenter(activity: AppCompatActivity): Completable
    fun isConsentRequired(): Boolean
    fun showBanner()

    companion object
}
