/*
 * Holds the back-side result of an ID card scan (a status code, a message and optional issuing
 * authority, validity and text quality) and carries it across Android components through Parcel.
 * parseData turns a JSON object and the image path into Data. The parcel layout is code, message,
 * a 1/0 presence flag, then Data's four strings, and the writer and Creator must keep that order.
 */
package com.pelnerex.ai.ocr.standard.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdCardBackResponse(var code: Int, var message: String, var data: Data? = null) : Parcelable {
    data class Data(
        var imgPath: String,
        var issuedBy: String? = null,
        var validity: String? = null,
        var textQuality: String? = "NORMAL"
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imgPath)
            parcel.writeString(issuedBy)
            parcel.writeString(validity)
            parcel.writeString(textQuality)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "Data(imgPath='$imgPath', issuedBy=$issuedBy, validity=$validity, textQuality='$textQuality')"
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Reads the four strings by position in the order writeToParcel wrote them; a
                // textQuality written as null comes back null, not NORMAL.
                return Data(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        // Marks whether Data follows, since the reader has no other way to detect its absence.
        if (data != null) {
            parcel.writeInt(1)
            data?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "IdCardBackResponse(code=$code, message='$message', data=$data)"
    }

    class Creator : Parcelable.Creator<IdCardBackResponse> {
        /**
         * Mirrors writeToParcel: code, message, flag, then Data only when the flag is non-zero.
         */
        override fun createFromParcel(parcel: Parcel): IdCardBackResponse {
            return IdCardBackResponse(
                parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    Data.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<IdCardBackResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdCardBackResponse> = Creator()

        /**
         * JSON keys issue_org and text_check_result feed issuedBy and textQuality. An absent
         * text_check_result gives an empty string from optString, which is replaced by NORMAL. For
         * example, {"validity":"x"} yields validity x, issuedBy empty and textQuality NORMAL.
         */
        internal fun parseData(jsonObject: JSONObject, imgPath: String): Data {
            val validity = jsonObject.optString("validity")
            val issuedBy = jsonObject.optString("issue_org")
            var textCheckResult = jsonObject.optString("text_check_result")
            textCheckResult = if (textCheckResult.isEmpty()) {
                "NORMAL"
            } else {
                textCheckResult
            }
            return Data(imgPath, issuedBy, validity, textCheckResult)
        }
    }
}
