package com.veltavo.tve.onetrust.consents

import androidx.appcompat.app.d
import androidx.lifecycle.j
import io.reactivex.b
import io.reactivex.t

/**
 * getCountryCode and isConsentRequired return plain values directly, unlike the other members.
 */
interface OneTrustConsentsManager : j {
    fun getConsentCategories(): t<List<ConsentCategory>>
    fun getCountryCode(): String
    fun showPreferenceCenter(activity: d): b
    fun isConsentRequired(): Boolean
    fun showBanner()

    companion object
}
