/*
 * Declares the log tag shared by the module's FaceLivenessHelper logging.
 */
@file:JvmName("FaceLivenessHelperKt")

package com.pelnerex.ai.finance.livingbody

internal const val TAG = "FaceLivenessHelper"
