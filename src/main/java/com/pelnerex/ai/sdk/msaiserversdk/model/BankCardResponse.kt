/*
 * Carries a status code plus an optional set of five card text fields, and moves them between
 * Android components through Parcel. writeToParcel writes the code, then an int presence flag,
 * then the nested Data strings. The CREATOR objects read the same values back in the same order,
 * so the two sides must change together. parseData builds a Data from a JSON object, turning each
 * absent key into an empty string.
 */
package com.pelnerex.ai.sdk.msaiserversdk.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Parcel layout: code int, flag int (1 or 0), then Data's five strings only when the flag is 1.
 */
data class BankCardResponse(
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

    data class Data(var cardNumber: String? = null,
                    var cardName: String? = null,
                    var cardType: String? = null,
                    var bankName: String? = null,
                    var validTime: String? = null) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // This order fixes the read order in CREATOR: number, name, type, bank, valid time.
            // Reordering either side alone shifts every field into the wrong property.
            dest.writeString(cardNumber)
            dest.writeString(cardName)
            dest.writeString(cardType)
            dest.writeString(bankName)
            dest.writeString(validTime)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // The strings are read positionally in write order, which matches the
                    // constructor parameter order cardNumber, cardName, cardType, bankName,
                    // validTime.
                    return Data(
                            parcel.readString(),
                            parcel.readString(),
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
        val CREATOR = object : Parcelable.Creator<BankCardResponse> {
            override fun createFromParcel(parcel: Parcel): BankCardResponse {
                return BankCardResponse(
                        parcel.readInt(),
                        if (parcel.readInt() != 0) BankCardResponse.Data.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<BankCardResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The JSON key cardNum feeds cardNumber, and the other keys match the property names.
         * Absent keys become "", so this always returns a Data despite the nullable return type.
         */
        fun parseData(jsonObject: JSONObject): Data? {
            val cardName = jsonObject.optString("cardName", "")
            val cardNumber = jsonObject.optString("cardNum", "")
            val bankName = jsonObject.optString("bankName", "")
            val cardType = jsonObject.optString("cardType", "")
            val validTime = jsonObject.optString("validTime", "")
            // The arguments are positional in constructor order, which differs from the order the
            // values are read above.
            return Data(cardNumber, cardName, cardType, bankName, validTime)
        }
    }

}
