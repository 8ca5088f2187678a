/*
 * Holds a bank-card recognition result (a status code, a message and optional card fields) and
 * carries it between Android components through Parcel. parseData builds the nested Data from a
 * JSON object plus the image path. Both parcel directions use one fixed order: code, message, a
 * 1/0 presence flag, then Data's six strings. writeToParcel and the Creators must therefore change
 * together.
 */
package com.pelnerex.ai.ocr.standard.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class BankCardResponse(
    var code: Int,
    var message: String,
    var data: Data? = null
) : Parcelable {
    data class Data(
        var imgPath: String,
        var cardNumber: String? = null,
        var cardName: String? = null,
        var cardType: String? = null,
        var bankName: String? = null,
        var validTime: String? = null
    ) : Parcelable {
        /**
         * Writes the strings in constructor order, and createFromParcel reads them back by
         * position, so adding or reordering a field needs the same change in both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imgPath)
            parcel.writeString(cardNumber)
            parcel.writeString(cardName)
            parcel.writeString(cardType)
            parcel.writeString(bankName)
            parcel.writeString(validTime)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "Data(imgPath='$imgPath', cardNumber=$cardNumber, cardName=$cardName, cardType=$cardType, " +
                "bankName=$bankName, validTime=$validTime)"
        }

        /**
         * The named companion doubles as Data's static CREATOR, and the outer Creator calls it
         * directly to read Data inline from the same parcel.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    parcel.readString()!!,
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        // Data has no null marker of its own, so this flag tells the reader whether Data follows;
        // without it the reader would take later strings as Data fields.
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
        return "BankCardResponse(code=$code, message='$message', data=$data)"
    }

    class Creator : Parcelable.Creator<BankCardResponse> {
        /**
         * Reads in write order: code, message, flag, then Data only for a non-zero flag.
         */
        override fun createFromParcel(parcel: Parcel): BankCardResponse {
            return BankCardResponse(
                parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    Data.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<BankCardResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankCardResponse> = Creator()

        /**
         * optString returns an empty string rather than null for a missing key, so every field
         * built here is non-null. The JSON key cardNum fills cardNumber.
         */
        internal fun parseData(jsonObject: JSONObject, imgPath: String): Data {
            val cardName = jsonObject.optString("cardName")
            val cardNum = jsonObject.optString("cardNum")
            val bankName = jsonObject.optString("bankName")
            val cardType = jsonObject.optString("cardType")
            val validTime = jsonObject.optString("validTime")
            return Data(
                imgPath,
                cardNumber = cardNum,
                cardName = cardName,
                cardType = cardType,
                bankName = bankName,
                validTime = validTime
            )
        }
    }
}
