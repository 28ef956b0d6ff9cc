/*
 * Holds a list of device model strings plus a list-type label, which can be handled by
 * kotlinx.serialization or written to an Android Parcel.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelsRule(
    val deviceModels: List<String>,
    val modelListType: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(deviceModels)
        parcel.writeString(modelListType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceModelsRule> {
        override fun createFromParcel(parcel: Parcel): DeviceModelsRule {
            // Reads the fields in the order writeToParcel wrote them, and the !! assertions throw
            // if the list or the string came back null.
            return DeviceModelsRule(
                deviceModels = parcel.createStringArrayList()!!,
                modelListType = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeviceModelsRule?> = arrayOfNulls(size)
    }
}
