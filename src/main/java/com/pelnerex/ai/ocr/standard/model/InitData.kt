package com.pelnerex.ai.ocr.standard.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The AI server and the app's credentials that MsOCRNet hands to MsOCRNetActivity.
 */
@Parcelize
data class InitData(
    val baseUrl: String,
    val appKey: String,
    val appSecret: String,
    val publicKey: String
) : Parcelable
