/*
 * Carries a face comparison result, made up of a status code and an optional verdict, score and
 * face bitmap, between Android components through Parcel. Each level writes a presence int before
 * its nullable child (1 then the child, or 0 alone). Each CREATOR reads the values back in exactly
 * that order, so writers and readers must change in step.
 */
package com.pelnerex.ai.sdk.msaiserversdk.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class FaceCompareResponse(
        val code: Int,
        val data: Data? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        // presence flag followed by the nested data
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * score has no range check here. face is var, so it can be attached after construction.
     */
    data class Data(val isSamePerson: Boolean, val score: Double, var face: Bitmap? = null) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The Boolean is stored as an int. On read, any nonzero value counts as true.
            parcel.writeInt(if (isSamePerson) 1 else 0)
            parcel.writeDouble(score)
            // presence flag followed by the bitmap
            val face = this.face
            if (face != null) {
                parcel.writeInt(1)
                face.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(
                            parcel.readInt() != 0,
                            parcel.readDouble(),
                            if (parcel.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcel) else null)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FaceCompareResponse> {
            override fun createFromParcel(parcel: Parcel): FaceCompareResponse {
                return FaceCompareResponse(
                        parcel.readInt(),
                        if (parcel.readInt() != 0) Data.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<FaceCompareResponse?> {
                return arrayOfNulls(size)
            }
        }

    }
}
