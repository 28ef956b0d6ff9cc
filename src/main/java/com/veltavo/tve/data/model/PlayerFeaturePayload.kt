/*
 * Describes one named player feature with a string value, an on flag and an optional device-model
 * rule, serialised with kotlinx.serialization or flattened into a Parcel.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class PlayerFeaturePayload(
    val deviceModelsRule: DeviceModelsRule? = null,
    val on: Boolean = false,
    val name: String,
    val value: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 or 1 marks whether the nested rule's fields follow, so createFromParcel
        // knows whether to parse them.
        if (deviceModelsRule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            deviceModelsRule.writeToParcel(parcel, flags)
        }
        // The on flag is written as an int, 1 or 0, and is read back as true for any nonzero
        // value.
        parcel.writeInt(if (on) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayerFeaturePayload> {
        override fun createFromParcel(parcel: Parcel): PlayerFeaturePayload {
            return PlayerFeaturePayload(
                deviceModelsRule = if (parcel.readInt() == 0) null else
                    DeviceModelsRule.CREATOR.createFromParcel(parcel =  parcel),
                on = parcel.readInt() != 0,
                name = parcel.readString()!!,
                value = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PlayerFeaturePayload?> = arrayOfNulls(size)
    }
}
