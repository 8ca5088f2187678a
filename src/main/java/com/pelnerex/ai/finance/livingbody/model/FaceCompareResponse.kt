/*
 * Carries a face comparison result across Android Parcels: a status code plus an optional data
 * body with the self and remake verdicts and their scores. The outer writer puts the code, then a
 * presence flag, then hands off to the inner writer. The outer creator reads in that same order
 * and calls the inner creator only when the flag is nonzero.
 */
package com.pelnerex.ai.finance.livingbody.model

import android.os.Parcel
import android.os.Parcelable

data class FaceCompareResponse(//状态码
    val code: Int,
    //数据体
    val data: Data? = null
) : Parcelable {

    /**
     * 人脸比对结果：是否本人及本人分、是否非翻拍及翻拍分
     */
    data class Data(
        val isSelf: Boolean,
        val selfScore: Double,
        val isNotRemake: Boolean,
        val remakeScore: Double
    ) : Parcelable {

        /**
         * Booleans are written as int 1 or 0, and fields go out in constructor order, which
         * createFromParcel must read back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isSelf) 1 else 0)
            parcel.writeDouble(selfScore)
            parcel.writeInt(if (isNotRemake) 1 else 0)
            parcel.writeDouble(remakeScore)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * Any nonzero int reads as true, so a flag written as 1 restores isSelf or isNotRemake
             * as true.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    parcel.readInt() != 0,
                    parcel.readDouble(),
                    parcel.readInt() != 0,
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        // 1 标记后跟数据体，0 表示无数据
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceCompareResponse> {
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
