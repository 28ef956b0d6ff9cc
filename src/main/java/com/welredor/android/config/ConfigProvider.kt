/*
 * Exposes one stream through which consumers receive SDK configuration updates.
 */
package com.welredor.android.config

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

interface ConfigProvider {
    fun observeConfiguration(): Observable<SdkConfiguration>
}
