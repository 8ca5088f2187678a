/*
 * Holds a status code and optional issuing authority, validity and text quality strings. These are
 * passed between Android components through Parcel and built from JSON by parseData. writeToParcel
 * writes the code, a 1/0 presence int, then the three Data strings in declaration order, and the
 * CREATOR objects read them back in that order. textQuality falls back to NORMAL both as the
 * constructor default and when the JSON yields an empty value.
 */
package com.pelnerex.ai.sdk.msaiserversdk.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdCardBackResponse(
        var code: Int,
        var data: Data? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        // presence flag followed by the nested data
        val data = this.data
        if (data != null) {
            dest.writeInt(1)
            data.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * This replaces the generated data-class toString. The nested Data prints through its own
     * override below.
     */
    override fun toString(): String {
        return "IdCardBackResponse(code=$code,data=$data)"
    }

    data class Data(
            var issuedBy: String? = null, // 签发机关
            var validity: String? = null, // 有效期
            var textQuality: String? = "NORMAL" /*图片质量判断*/
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(issuedBy)
            dest.writeString(validity)
            // Written last, after issuedBy and validity. CREATOR reads the strings back in this
            // same order.
            dest.writeString(textQuality)
        }

        override fun toString(): String {
            return "Data(issuedBy=$issuedBy, validity=$validity, textQuality='$textQuality')"
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {

                    // A null written for textQuality comes back as null here, because the NORMAL
                    // default only applies when the argument is omitted.
                    return Data(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdCardBackResponse> {
            override fun createFromParcel(parcel: Parcel): IdCardBackResponse {
                return IdCardBackResponse(
                        parcel.readInt(),
                        if (parcel.readInt() != 0) Data.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<IdCardBackResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The JSON keys differ from the property names: issue_org feeds issuedBy and
         * text_check_result feeds textQuality. A missing validity or issue_org becomes "".
         */
        fun parseData(json: JSONObject): Data? {
            val validity = json.optString("validity", "")
            val issuedBy = json.optString("issue_org", "")
            // ifEmpty maps both a missing key and an explicit empty string to NORMAL. For example,
            // {} gives textQuality NORMAL with empty validity and issuedBy.
            val textQuality = json.optString("text_check_result", "").ifEmpty { "NORMAL" }
            return Data(issuedBy, validity, textQuality)
        }
    }

}
