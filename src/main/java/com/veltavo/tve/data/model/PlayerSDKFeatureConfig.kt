/*
 * Wraps an optional enabled flag and an optional list of feature payloads, placing each payload's
 * own Parcel layout inline.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class PlayerSDKFeatureConfig(
    val enabled: Boolean? = null,
    val payload: List<PlayerFeaturePayload>? = null
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // When present, the nullable Boolean takes two ints, a presence marker then 1 or 0, and
        // when null it takes a single 0.
        if (enabled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (enabled) 1 else 0)
        }
        if (payload == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the payloads so the reader knows how many to read; two
            // payloads write 1, then 2, then each payload's fields.
            parcel.writeInt(payload.size)
            for (i in payload) {
                i.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayerSDKFeatureConfig> {
        override fun createFromParcel(parcel: Parcel): PlayerSDKFeatureConfig {
            return PlayerSDKFeatureConfig(
                enabled = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                payload = if (parcel.readInt() == 0) null else {
                    // Reads size payloads one after another, so each payload must consume exactly
                    // the fields it wrote.
                    val size: Int = parcel.readInt()
                    (0 until size).map {
                        PlayerFeaturePayload.CREATOR.createFromParcel(parcel)
                    }.toList()
                }
            )
        }

        override fun newArray(size: Int): Array<PlayerSDKFeatureConfig?> = arrayOfNulls(size)
    }
}
