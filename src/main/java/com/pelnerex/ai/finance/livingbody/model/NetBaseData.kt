/*
 * Bundles four strings (app key, app secret, public key and base URL) so they can pass between
 * Android components inside a Parcel.
 */
package com.pelnerex.ai.finance.livingbody.model

import android.os.Parcel
import android.os.Parcelable

data class NetBaseData(
    val appKey: String,
    val appSecret: String,
    val publicKey: String,
    val baseUrl: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appKey)
        parcel.writeString(appSecret)
        parcel.writeString(publicKey)
        parcel.writeString(baseUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetBaseData> {
        /**
         * Reads the strings in the order writeToParcel writes them, and the non-null assertions
         * throw if any slot reads back as null.
         */
        override fun createFromParcel(parcel: Parcel): NetBaseData {
            return NetBaseData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NetBaseData?> {
            return arrayOfNulls(size)
        }
    }

}
