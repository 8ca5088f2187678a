/*
 * Starts the same three card-recognition flows as MsOCR for a networked variant that carries an
 * InitData built from a base URL and key strings. The public start methods mirror MsOCR's: they
 * default the event type, wrap the callback with the wrapper's flag set to false and call
 * openOcrCameraActivity. That method throttles, registers a one-shot result receiver and launches
 * either OCRAlbumActivity or MsOCRNetActivity, going through PermissionActivity when a permission
 * is missing. Its throttle timestamp is separate from MsOCR's, so a launch through one class does
 * not delay the other.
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
import com.pelnerex.ai.ocr.standard.model.InitData
import com.pelnerex.ai.ocr.standard.model.OCRConfig
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.rco.util.MessageBuilder
import com.pelnerex.rco.logging.BankCardCallBack
import com.pelnerex.rco.logging.IdCardBackCallBack
import com.pelnerex.rco.logging.IdCardCallBack

/**
 * The constructor is private, so instances come only from builder, which ties the InitData and
 * config together.
 */
class MsOCRNet private constructor(val initData: InitData, val ocrConfig: OCRConfig) {

    companion object {

        @JvmOverloads
        @JvmStatic
        fun builder(
            baseUrl: String,
            appKey: String,
            appSecret: String,
            publicKey: String,
            ocrConfig: OCRConfig? = null
        ): MsOCRNet {
            // When ocrConfig is null the default comes from OCRConfig.Builder with isShowAlbum set
            // to true, unlike MsOCR's positional default.
            return MsOCRNet(
                InitData(baseUrl, appKey, appSecret, publicKey),
                ocrConfig ?: OCRConfig.Builder().isShowAlbum(true).build()
            )
        }

        /**
         * Uptime in milliseconds of the last accepted launch, shared by every MsOCRNet instance.
         */
        var lastLastTime = 0L
    }

    fun startIdCardOCR(context: Context, back: MsOCR.CallBack<in IdCardResponse>?) {
        this.startIdCardOCR(context, "", null, back)
    }

    fun startIdCardOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: MsOCR.CallBack<in IdCardResponse>?
    ) {
        MyLog.dTag("MsOCR", "startIdCardOCR")
        val n = eventType ?: "11111"
        // Null and blank event types both become the same fixed code before reaching the wrapper
        // and the intent.
        val event = if (n.isBlank()) "11111" else n
        // The false flag passed to the wrapper separates these callbacks from MsOCR's, which pass
        // true, and the last argument leaves the album screen unselected.
        openOcrCameraActivity(
            context,
            MsOCR.Type.ID_CARD_FRONT,
            orderNum,
            event,
            IdCardCallBack(context, orderNum, event, false, back),
            false
        )
    }

    fun startIdCardBackOCR(
        context: Context,
        back: MsOCR.CallBack<in IdCardBackResponse>?
    ) {
        this.startIdCardBackOCR(context, "", null, back)
    }

    fun startIdCardBackOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: MsOCR.CallBack<in IdCardBackResponse>?
    ) {
        MyLog.dTag("MsOCR", "startIdCardBackOCR")
        val n = eventType ?: "11111"
        val event = if (n.isBlank()) "11111" else n
        openOcrCameraActivity(
            context,
            MsOCR.Type.ID_CARD_BACK,
            orderNum,
            event,
            IdCardBackCallBack(context, orderNum, event, false, back),
            false
        )
    }

    fun startBankCardOCR(context: Context, back: MsOCR.CallBack<in BankCardResponse>?) {
        this.startBankCardOCR(context, "", null, back)
    }

    fun startBankCardOCR(
        context: Context,
        orderNum: String = "",
        eventType: String?,
        back: MsOCR.CallBack<in BankCardResponse>?
    ) {
        MyLog.dTag("MsOCR", "startBankCardOCR")
        val n = eventType ?: "11111"
        val event = if (n.isBlank()) "11111" else n
        openOcrCameraActivity(
            context,
            MsOCR.Type.BANK_CARD,
            orderNum,
            event,
            BankCardCallBack(context, orderNum, event, false, back),
            false
        )
    }

    private fun openOcrCameraActivity(
        context: Context,
        type: MsOCR.Type,
        orderNum: String,
        eventType: String,
        back: MsOCR.CallBack<*>?,
        isAlbum: Boolean
    ) {

        // Calls less than 1500 ms after the last accepted one return silently, so their callback
        // is never invoked.
        if (SystemClock.elapsedRealtime() - lastLastTime < 1500) {
            return
        }
        // The timestamp is recorded before the receiver and intent are set up, so the throttle
        // applies even when the launch then goes through the permission screen.
        lastLastTime = SystemClock.elapsedRealtime()

        // The action is built from this class's name plus the type name rather than MsOCR's, so
        // each card type in each class listens on its own action.
        val action =
            MessageBuilder.start(MsOCRNet::class.java.name).append(type.name).toString()
        LocalBroadcastManager.getInstance(context).registerReceiver(
            object : BroadcastReceiver() {
                @Suppress("UNCHECKED_CAST")
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver removes itself before calling back, so at most one result is
                    // delivered per launch; a missing extra_key_result throws at the !!.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    (back as MsOCR.CallBack<Parcelable>?)?.onResponse(intent.getParcelableExtra<Parcelable>("extra_key_result")!!)
                }
            }, IntentFilter(action)
        )

        // isAlbum picks the target screen, and both screens get the same extras.
        val intent =
            Intent(context, if (isAlbum) OCRAlbumActivity::class.java else MsOCRNetActivity::class.java)
                .apply {
                    putExtra("type", type.value)
                    putExtra("order_num", orderNum)
                    putExtra("event_type", eventType)
                    // The InitData from builder travels with the intent, so the launched screen
                    // gets the base URL and keys.
                    putExtra("key_init_data", initData)
                    putExtra("extra_ocr_config", ocrConfig)
                    putExtra("is_landscape", true)
                }.apply {
                    // A non-Activity context cannot start an activity without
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

        // The screen starts directly only if camera and both storage permissions are all granted;
        // otherwise the permission flow takes over.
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
