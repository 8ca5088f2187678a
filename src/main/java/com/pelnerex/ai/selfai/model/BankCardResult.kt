/*
 * Parcelable holder for a status code, a message and optional card Data with an image path and
 * card fields; @Parcelize generates the parceling for both classes. BankCardShowActivity receives
 * it as an intent extra and reads bankName, bankCardId and imgPath from its data.
 */
package com.pelnerex.ai.selfai.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class BankCardResult(
    var code: Int,
    var message: String,
    var data: Data? = null
) : Parcelable {

    override fun toString(): String {
        return "BankCardResponse(code=$code, message='$message', data=$data)"
    }


    @Parcelize
    data class Data(
        var imgPath: String,
        var bankCardId: String? = null,
        var bankCardName: String? = null,
        var bankCardType: String? = null,
        var bankName: String? = null,
        var validDate: String? = null
    ) : Parcelable {

        override fun toString(): String {
            return "Data(imgPath='$imgPath', bankCardId=$bankCardId, bankCardName=$bankCardName, " +
                    "bankCardType=$bankCardType, bankName=$bankName, validDate=$validDate)"
        }

    }

    companion object {
        /**
         * optString returns an empty string, not null, for a missing key, so every field built
         * here is non-null even though Data allows null.
         */
        internal fun parseData(jsonObject: JSONObject, imgPath: String): Data {
            return Data(
                imgPath,
                jsonObject.optString("bankCardId"),
                jsonObject.optString("bankCardName"),
                jsonObject.optString("bankCardType"),
                jsonObject.optString("bankName"),
                jsonObject.optString("validDate")
            )
        }
    }


}
