/*
 * Holds a result code and, once read, the card front's fields. parseData maps the server's JSON
 * keys, such as id_number, text_check_result and face_check_result, onto Data. Both classes can be
 * passed in Intents through kotlinx.parcelize.
 */
package com.pelnerex.ai.sdk.msaiserversdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The AI server's reading of an ID-card front (MsAiServiceManager.idCardFront).
 */
@Parcelize
data class IdCardResponse(
        var code: Int,
        var data: Data? = null
) : Parcelable {

    @Parcelize
    data class Data(
            var address: String? = null,
            var nationality: String? = null,
            var name: String? = null,
            var idNumber: String? = null,
            var gender: String? = null,
            var birthday: String? = null,
            var textQuality: String? = "NORMAL", // 文字区域质量
            var faceQuality: String? = "NORMAL" // 人像区域质量
    ) : Parcelable

    companion object {
        /**
         * Missing keys give empty strings; an absent or empty quality gives "NORMAL", as in
         * IdCardBackResponse.
         */
        fun parseData(json: JSONObject): Data? {
            // This always builds a Data and never returns null; e.g. {"name":"A"} gives name A,
            // every other text field empty, and both qualities NORMAL.
            return Data(
                    json.optString("address", ""),
                    json.optString("nationality", ""),
                    json.optString("name", ""),
                    json.optString("id_number", ""),
                    json.optString("gender", ""),
                    json.optString("birthday", ""),
                    json.optString("text_check_result", "").ifEmpty { "NORMAL" },
                    json.optString("face_check_result", "").ifEmpty { "NORMAL" }
            )
        }
    }
}
