package com.pelnerex.ai.ocr.standard.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The ID-card front result that MsOCR and MsOCRNet hand to their callers: code, message and, on
 * success, the fields read with the saved image's path.
 */
@Parcelize
data class IdCardResponse(var code: Int, var message: String, var data: Data? = null) : Parcelable {
    @Parcelize
    data class Data(
        var imgPath: String,
        var address: String? = null,
        var nationality: String? = null,
        var name: String? = null,
        var idNumber: String? = null,
        var gender: String? = null,
        var birthday: String? = null,
        var textQuality: String? = "NORMAL",
        var faceQuality: String? = "NORMAL"
    ) : Parcelable
}
