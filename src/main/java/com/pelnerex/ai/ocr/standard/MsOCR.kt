/*
 * Starts a card-recognition camera screen for an ID card front, ID card back or bank card and
 * hands the parsed result back to the caller. Each public start method replaces a null or blank
 * event type with a fixed code, wraps the caller's callback in a type-specific wrapper and calls
 * openOcrCameraActivity. That method drops calls arriving within 1500 ms of the last accepted one
 * and registers a one-shot local broadcast receiver for the result. It then starts MsOCRActivity
 * directly, or through PermissionActivity when a permission is missing. The throttle timestamp
 * lives in the companion object, so it is shared by every MsOCR instance.
 */
package com.pelnerex.ai.ocr.standard

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock

import androidx.core.content.PermissionChecker
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.model.OCRConfig
import com.pelnerex.ai.ocr.standard.model.OCRTheme
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.rco.util.MessageBuilder
import com.pelnerex.rco.logging.BankCardCallBack
import com.pelnerex.rco.logging.IdCardBackCallBack
import com.pelnerex.rco.logging.IdCardCallBack

class MsOCR(val ocrConfig: OCRConfig) {

    companion object {

        @JvmOverloads
        @JvmStatic
        fun builder(ocrConfig: OCRConfig? = null): MsOCR {
            // With no config given, a default is built from positional OCRConfig constructor
            // arguments.
            val config =
                ocrConfig ?: OCRConfig(OCRTheme.Builder().build(), false, true, 0.4f, true, 5, null)
            return MsOCR(config)
        }

        /**
         * Uptime in milliseconds of the last accepted launch; starting at 0 lets the first call
         * through.
         */
        var lastLastTime = 0L
    }

    /**
     * The launched screen receives value in the type extra, while the enum name is used to build
     * the broadcast action.
     */
    enum class Type(val value: Int) {
        ID_CARD_FRONT(1),
        ID_CARD_BACK(2),
        BANK_CARD(3);
    }

    interface CallBack<T> {
        fun onResponse(response: T)
    }

    /**
     * Delegates with an empty order number and a null event type, which becomes the default code.
     */
    fun startIdCardOCR(context: Context, back: CallBack<in IdCardResponse>?) {
        this.startIdCardOCR(context, "", null, back)
    }

    fun startIdCardOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: CallBack<in IdCardResponse>?
    ) {
        MyLog.dTag("MsOCR", "startIdCardOCR")
        val n = eventType ?: "11111"
        // A null or whitespace-only event type both fall back to the same code.
        val event = if (n.isBlank()) "11111" else n
        openOcrCameraActivity(
            context,
            Type.ID_CARD_FRONT,
            orderNum,
            event,
            IdCardCallBack(context, orderNum, event, true, back)
        )
    }

    fun startIdCardBackOCR(context: Context, back: CallBack<in IdCardBackResponse>?) {
        this.startIdCardBackOCR(context, "", null, back)
    }

    fun startIdCardBackOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: CallBack<in IdCardBackResponse>?
    ) {
        MyLog.dTag("MsOCR", "startIdCardBackOCR")
        val n = eventType ?: "11111"
        val event = if (n.isBlank()) "11111" else n
        openOcrCameraActivity(
            context,
            Type.ID_CARD_BACK,
            orderNum,
            event,
            IdCardBackCallBack(context, orderNum, event, true, back)
        )
    }

    fun startBankCardOCR(context: Context, back: CallBack<in BankCardResponse>?) {
        this.startBankCardOCR(context, "", null, back)
    }

    fun startBankCardOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: CallBack<in BankCardResponse>?
    ) {
        MyLog.dTag("MsOCR", "startBankCardOCR")
        val n = eventType ?: "11111"
        val event = if (n.isBlank()) "11111" else n
        openOcrCameraActivity(
            context,
            Type.BANK_CARD,
            orderNum,
            event,
            BankCardCallBack(context, orderNum, event, true, back)
        )
    }

    private fun openOcrCameraActivity(
        context: Context,
        type: Type,
        orderNum: String,
        eventType: String,
        back: CallBack<*>?
    ) {

        // After an accepted call at uptime 10000 ms, a call at 11200 is dropped without any
        // callback, while one at 11600 goes through.
        if (SystemClock.elapsedRealtime() - lastLastTime < 1500) {
            return
        }
        lastLastTime = SystemClock.elapsedRealtime()

        val action =
            MessageBuilder.start(MsOCR::class.java.name).append(type.name).toString()
        // The receiver is registered before the screen starts, so the result broadcast cannot
        // arrive unheard; it stays registered until a broadcast with this action arrives.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            object : BroadcastReceiver() {
                @Suppress("UNCHECKED_CAST")
                override fun onReceive(context: Context, intent: Intent) {
                    // Unregistering first makes each receiver deliver at most one result; the
                    // result extra is read with !!, so a broadcast without extra_key_result
                    // throws.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    (back as CallBack<Parcelable>?)?.onResponse(intent.getParcelableExtra<Parcelable>("extra_key_result")!!)
                }
            }, IntentFilter(action)
        )

        val intent = Intent(context, MsOCRActivity::class.java)
            .apply {
                // The launched screen gets the numeric type, order number, event type, the OCR
                // config and a landscape flag that is always true here.
                putExtra("type", type.value)
                putExtra("order_num", orderNum)
                putExtra("event_type", eventType)
                putExtra("extra_ocr_config", ocrConfig)
                putExtra("is_landscape", true)
            }.apply {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

        val permissions = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // The check stops at the first permission not granted, and the screen starts directly only
        // when every one is granted.
        val isPermissionAll = permissions.all { permission ->
            selfPermissionGranted(context, permission)
        }

        if (isPermissionAll) {
            context.startActivity(intent)
        } else {
            // PermissionActivity receives the full list and the prepared intent, even when only
            // some permissions are missing.
            PermissionActivity.companion.start(context, ArrayList(permissions), intent)
        }
    }

    private fun selfPermissionGranted(context: Context, permission: String): Boolean {
        // For Android < Android M, self permissions are always granted.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission) ==
                        PermissionChecker.PERMISSION_GRANTED
            }
        }
        return result
    }

}
