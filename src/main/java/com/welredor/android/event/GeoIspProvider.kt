package com.welredor.android.event

import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single

/** Where the device is and through which provider it connects. */
internal interface GeoIspProvider {
    fun getGeoIspInformation(): Single<GeoIspInformation>
}
