package app.bridge

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.biometric.BiometricPrompt
import com.chat.selfmsxflib.activity.SelfDoubleRecord
import com.chat.selfmsxflib.entity.OrderModel
import com.google.gson.Gson
import com.pelnerex.ai.commonlib.bean.InterchangeBean
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.prirelix.trust.Bean.AIRemoteRecordBean
import com.prirelix.trust.Bean.BackBeanUtile
import com.prirelix.trust.Bean.LiveAuthBean
import com.prirelix.trust.Bean.LocalRecordBean
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import com.prirelix.trust.activity.VideoPlayerActivity
import com.prirelix.trust.utlis.AnyChatUtlis
import com.prirelix.trust.utlis.BiometricUtils
import com.prirelix.trust.utlis.BitmapUtils
import com.prirelix.trust.utlis.DeviceUtil
import com.prirelix.trust.utlis.EnvConfig
import com.prirelix.trust.utlis.PermissionUtlis
import com.prirelix.trust.utlis.ShareUtil
import liveauth.LiveAuthManager
import network.Downloader
import org.json.JSONObject
import tracking.EventTracker
import java.io.File

/**
 * The object that the portal page reaches as window.android: one @JavascriptInterface method per
 * job, each taking the page's JSON string. Calls arrive on the WebView's bridge thread, so what
 * needs the UI thread is posted to it; results go back to the page through the callbacks that
 * MainActivity names, or as the return value.
 */
class JsBridge(private val activity: MainActivity, private val handler: Handler, private val webView: WebView) {

    /** Asks for the camera; the page hears through impowerCallback {photo}. */
    @JavascriptInterface
    fun requestPhotoPermission(json: String) = activity.runOnUiThread {
        activity.getPhotoLauncher().launch(Manifest.permission.CAMERA)
    }

    /** Asks for the microphone; impowerCallback {recording}. */
    @JavascriptInterface
    fun requestRecordingPermission(json: String) = activity.runOnUiThread {
        activity.getRecordingLauncher().launch(Manifest.permission.RECORD_AUDIO)
    }

    /** Asks for storage; impowerCallback {sd}. */
    @JavascriptInterface
    fun requestStoragePermission(json: String) = activity.runOnUiThread {
        activity.getStorageLauncher().launch(EnvConfig.SD_PERMISSION)
    }

    /** Asks for camera, microphone and storage at once; impowerCallback {recording, photo, sd}. */
    @JavascriptInterface
    fun requestPermissions(json: String) = activity.runOnUiThread {
        activity.getMultiPermissionLauncher().launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) + EnvConfig.SD_PERMISSION)
    }

    /** Asks for the phone permissions. */
    @JavascriptInterface
    fun requestCallPhonePermission(json: String) = activity.runOnUiThread {
        activity.getCallPhoneLauncher().launch(EnvConfig.PHONE)
    }

    /** What is granted now: {photo, recording, sd} as 1 or 0. */
    @JavascriptInterface
    fun checkPermissions(json: String): String = BackBeanUtile.callBackRemoteRecord(1, mapOf(
        "photo" to if (PermissionUtlis.getCamera(activity)) 1 else 0,
        "recording" to if (PermissionUtlis.getRecord(activity)) 1 else 0,
        "sd" to if (PermissionUtlis.getStorage(activity)) 1 else 0
    ), "")

    @JavascriptInterface
    fun openGalleryPicker(json: String) = activity.runOnUiThread { activity.openGalleryPicker(json) }

    @JavascriptInterface
    fun openFileChooser(json: String) = activity.runOnUiThread { activity.openFileChooser(json) }

    @JavascriptInterface
    fun openCamera(json: String) = activity.runOnUiThread { activity.openCamera(json) }

    @JavascriptInterface
    fun openCodeCamera(json: String) = activity.runOnUiThread { activity.openCodeCamera(json) }

    /** {url}: downloads the new APK with the progress popup, then installs it; asked by a page of the portal's own site alone. */
    @JavascriptInterface
    fun updateApp(json: String) = activity.runOnUiThread {
        if (Uri.parse(webView.url ?: "").host != Uri.parse(MainActivity.PORTAL_URL).host) return@runOnUiThread
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
        Downloader.download(JSONObject(json).getString("url"), file, handler)
    }

    /** {address}: loads it in the portal. */
    @JavascriptInterface
    fun loadUrl(json: String) {
        val message = handler.obtainMessage(2)
        message.data = Bundle().apply { putString("address", JSONObject(json).getString("address")) }
        handler.sendMessage(message)
    }

    /** {title, subtitle, negativeButtonText}: the biometric prompt; the page hears through biometricCallback. */
    @JavascriptInterface
    fun authenticate(json: String) = activity.runOnUiThread {
        val args = JSONObject(json)
        BiometricUtils().setTitle(args.optString("title")).setSubtitle(args.optString("subtitle"))
            .setNegativeButtonText(args.optString("negativeButtonText", "取消"))
            .authenticate(activity, object : BiometricUtils.IAuthenticationSucceededListener {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                    callBack("biometricCallback", BackBeanUtile.callBackRemoteRecord(1, "", ""))
                }
            }, object : BiometricUtils.IAuthenticationErrorListener {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                    callBack("biometricCallback", BackBeanUtile.callBackRemoteRecord(0, errorCode, "$errString"))
                }
            })
    }

    @JavascriptInterface
    fun getDeviceInfo(json: String): String = Gson().toJson(mapOf(
        "screenWidth" to DeviceUtil.getScreenWidth(activity),
        "screenHeight" to DeviceUtil.getScreenHeight(activity),
        "systemVersion" to DeviceUtil.getSystemVersion(),
        "systemModel" to DeviceUtil.getSystemModel(),
        "deviceBrand" to DeviceUtil.getDeviceBrand(),
        "operator" to DeviceUtil.getNetWorkOperatorName(activity),
        "isHarmonyOs" to DeviceUtil.isHarmonyOs,
        "harmonyVersion" to DeviceUtil.getHarmonyVersion()
    ))

    /** {image}: a data: URI or an http(s) address; saved to the album. */
    @JavascriptInterface
    fun saveImageToAlbum(json: String): Boolean {
        val image = JSONObject(json).getString("image")
        val bitmap = if (image.startsWith("data:")) BitmapUtils.stringToBitmap(image) else BitmapUtils.getBitmap(image)
        return BitmapUtils.saveBitmapToAlbum(activity, bitmap)
    }

    /** {key, value} */
    @JavascriptInterface
    fun setItem(json: String) {
        val args = JSONObject(json)
        ShareUtil.putString(args.getString("key"), args.optString("value"), activity)
    }

    /** {key}: the stored value, "" when there is none. */
    @JavascriptInterface
    fun getItem(json: String): String? = ShareUtil.getString(JSONObject(json).getString("key"), activity)

    /** {msg} */
    @JavascriptInterface
    fun showToast(json: String) = activity.showMessage(JSONObject(json).getString("msg"))

    /** {event, value} */
    @JavascriptInterface
    fun trackEvent(json: String) {
        val args = JSONObject(json)
        EventTracker.log(args.getString("event"), args.optString("value"))
    }

    /**
     * {baseFaceImage, baseFaceImageType, idcardNumber, name, onlyFace, serverCapabilityType}: the
     * liveness check, with the SDK configured from the app's sdk_* settings first; the page hears
     * through liveAuthCallback (Code 1 when the SDK's code is 1000, Body its whole response).
     */
    @JavascriptInterface
    fun startLiveAuth(json: String) = activity.runOnUiThread {
        DoubleRecordConfig.initBaseInfo(activity, activity.getString(R.string.sdk_base_url),
            activity.getString(R.string.sdk_merchant_code), activity.getString(R.string.sdk_merchant_key))
        LiveAuthManager.getInstance().start(activity, Gson().fromJson(json, LiveAuthBean::class.java)) {
            callBack("liveAuthCallback", BackBeanUtile.callBackRemoteRecord(if (it.code == "1000") 1 else 0, it, it.message))
        }
    }

    /**
     * {mode, ip, port, roomId, isAlone, userName, isLocal, actionCf, vedioCf, watermark, path, targetSpeed,
     * targetTimes}: over the AnyChat server, mode 0 the remote (isAlone 0) or self (isAlone 1) recording,
     * heard through anychatCallback; 1 the network test, its packet-loss rate heard through anychatCallback;
     * 2 the upload of path, heard through anychatUploadFileCallback.
     * Built on the UI thread: AnyChatUtlis takes that thread's Looper.
     */
    @JavascriptInterface
    fun remoteRecord(json: String) = activity.runOnUiThread {
        AnyChatUtlis(activity, handler, JSONObject(json).optInt("mode"), Gson().fromJson(json, AIRemoteRecordBean::class.java))
    }

    /** {videoUrl}: plays it in VideoPlayerActivity. */
    @JavascriptInterface
    fun playVideo(json: String) = activity.startActivity(
        Intent(activity, VideoPlayerActivity::class.java).putExtra("videoUrl", JSONObject(json).optString("videoUrl", null))
    )

    /**
     * The self-service double recording (LocalRecordBean): the SDK gets the app's settings (the
     * platform's and the room server's), then SelfDoubleRecord runs the order built from the bean;
     * its results reach the page through localRecordCallback {Code, Body, Msg}.
     */
    @JavascriptInterface
    fun startLocalRecord(json: String) = activity.runOnUiThread {
        val bean = Gson().fromJson(json, LocalRecordBean::class.java)
        DoubleRecordConfig.initBaseInfo(activity, activity.getString(R.string.sdk_base_url),
            activity.getString(R.string.sdk_merchant_code), activity.getString(R.string.sdk_merchant_key))
        DoubleRecordConfig.setRemoteInfo(activity, activity.getString(R.string.sdk_remote_url),
            activity.getString(R.string.sdk_remote_access_key), activity.getString(R.string.sdk_remote_secret_key))
        val order = OrderModel().apply {
            productNo = bean.productNo; productName = bean.productName; sceneCode = bean.sceneCode
            prodPeriodNo = bean.prodPeriodNo; prodPeriodName = bean.prodPeriodName; userName = bean.userName
            certificateNo = bean.certificateNo; expectedRate = bean.expectedRate; customerType = bean.customerType
            idCardFront = bean.idCardFront; idCardBack = bean.idCardBack; isExclusive = bean.isExclusive; uuid = bean.uuid
        }
        fun variable(code: String, value: String) = InterchangeBean.Variable().apply { variableCode = code; this.value = value }
        val customer = InterchangeBean().apply {
            role = "客户"; roleNum = "1"; userPhone = bean.phoneNumber
            variable = listOf(variable("[idCard.name]", bean.userName), variable("[idCard.cardNumber]", bean.certificateNo),
                variable("[idCard.address]", bean.address), variable("[idCard.period]", bean.validEnd),
                variable("[idCard.sex]", bean.sex), variable("[phone]", bean.phoneNumber),
                variable("[idCard.frontFileId]", bean.idCardFront), variable("[idCard.backFileId]", bean.idCardBack))
        }
        SelfDoubleRecord.start(activity, bean.productNo, "", "", arrayListOf(customer), false, bean.uuid, 2, order,
            object : RecordCallback {
                override fun onCallBackStatus(flag: Int, message: String?) = onRecordResult(flag, message)
                override fun onRecordResult(flag: Int, message: String?) =
                    callBack("localRecordCallback", BackBeanUtile.callBackRemoteRecords(flag, null, message))
            })
    }

    private fun callBack(function: String, data: String) {
        webView.post { webView.loadUrl("javascript:$function(${JSONObject.quote(data)})") }
    }
}
