/*
 * Runs a card-scanning screen that reads its setup from the launching intent and feeds images into
 * an OCRDetection instance. Input comes either from live camera preview frames or from an album
 * bitmap that a Timer resubmits every 50 ms. Detection callbacks decide whether to retry, restart
 * live scanning or end the scan. Every ending path goes through setResultAndFinish, which builds a
 * Parcelable response for the card type, finishes the activity and sends the result as a local
 * broadcast. cardType, imgPath and isLandscape are set once in initVal, and they drive the UI
 * style, the detection type, the saved image path and the response shape.
 */
package com.pelnerex.ai.ocr.standard

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.ocr.standard.detect.IdcardOcrConfig
import com.pelnerex.ai.ocr.standard.detect.OCRDetection
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.getBirthday
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.getGender
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.getQuality
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.model.OCRConfig
import com.pelnerex.ai.ocr.standard.model.OCRTheme
import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView
import com.pelnerex.ai.ocr.standard.view.OCRMaskView
import com.pelnerex.ai.ocr.standard.view.OCRWindowView
import com.pelnerex.ai.ocr.standard.view.VerticalTextView
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.rco.camera.CameraHelper2
import com.pelnerex.rco.ocr.StatusBarUtils
import com.pelnerex.rco.util.BitmapSaver
import com.pelnerex.rco.util.PackageWhitelist
import java.io.File
import java.nio.ByteBuffer
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

/**
 * The overridden methods below are the entry points from the camera helper, the detector and the
 * album fragment, and they all run against the same detector and camera helper fields.
 */
class MsOCRActivity : AppCompatActivity(), CameraHelper2.CameraExceptionListener,
    OCRDetection.CallBack, MsSelectAlbumFragment.FragmentCallBack {
    companion object{
        const val REQUEST_CODE_PICK_IMAGE = 2019

        const val EXTRA_OCR_CONFIG = "extra_ocr_config"
        const val EXTRA_KEY_RESULT = "extra_key_result"
        const val MSOCR_ACTION = "com.pelnerex.ai.ocr.standard.MsOCR"
        const val TYPE = "type"
        const val DEFAULT_EVENT_TYPE = "11111"
        const val EVENT_TYPE = "event_type"
        const val ORDER_NUM = "order_num"
        const val IS_LANDSCAPE = "is_landscape"
    }

    private var mCameraHelper: CameraHelper2? = null
    /**
     * Preview dimensions are read lazily from the first preview frame; zero means they have not
     * been read yet.
     */
    private var picHeight = 0
    private var picWidth = 0
    /**
     * Counts how many upcoming onProcessingState calls to ignore, so the too-far tip does not
     * flicker on every frame.
     */
    private var processingHintTimes = 0
    private var isFlashLightOn = false
    private var isLandscape = false
    private var mOCRDetection: OCRDetection? = null
    lateinit var ocrConfig: OCRConfig
    private var realRect: Rect? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Target file for the captured card image: written on success, deleted on any failure by
     * setResultAndFinish.
     */
    private var imgPath: String = ""
    private var cardType: MsOCR.Type = MsOCR.Type.ID_CARD_FRONT

    private var orderNum = ""
    /**
     * Non-null only while an album bitmap is being scanned; every detection status callback
     * cancels and clears both the timer and its task.
     */
    private var ocrTimer:Timer? = null
    private var ocrTimerTask:OcrTimerTask? = null

    private fun getRealBitmapRect(): Rect {
        if (realRect == null) {
            val bitmapRect = getBitmapRect()
            val w = min(mCameraHelper!!.previewSize.width, mCameraHelper!!.previewSize.height)
            val h = max(mCameraHelper!!.previewSize.width, mCameraHelper!!.previewSize.height)
            val surfaceView = findViewById<AutoFitSurfaceView>(R.id.surfaceView)
            val rate = w * 1.0f / surfaceView.width
            realRect =
                Rect(
                    (bitmapRect.left * rate).toInt(), (bitmapRect.top * rate).toInt(),
                    (bitmapRect.right * rate).toInt(), (bitmapRect.bottom * rate).toInt()
                )
            if (isLandscape) {
                val tl = realRect!!.left
                val br = realRect!!.right
                val tt = realRect!!.top
                val bb = realRect!!.bottom
                realRect!!.left = tt
                realRect!!.right = bb
                realRect!!.top = tl
                realRect!!.bottom = br
            }
            littleExpand(realRect!!)
        }
        return realRect!!
    }

    /**
     * Reads the intent extras, then sets the title, the tips and the scan-window style per card
     * type. If the type extra matches no branch, cardType stays ID_CARD_FRONT, no text is set and
     * imgPath stays empty unless ocrPicPath is given.
     */
    private fun initVal() {
        ocrConfig = intent.getParcelableExtra(EXTRA_OCR_CONFIG)
        orderNum = intent.getStringExtra(ORDER_NUM) ?: ""
        // Missing extra means landscape, so callers must pass false explicitly for portrait
        // scanning.
        isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true)
        val type = intent.getIntExtra(TYPE, MsOCR.Type.ID_CARD_FRONT.value)
        if (type == MsOCR.Type.ID_CARD_FRONT.value) {
            findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_title)
            imgPath = BitmapSaver.dir + "id_card_front.jpg"
            cardType = MsOCR.Type.ID_CARD_FRONT
            findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
            findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).setText(R.string.ms_ocr_id_card_too_far)
            findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_ID_CARD_FRONT else OCRWindowView.ScanStyle.AUTO)
        } else if (type == MsOCR.Type.ID_CARD_BACK.value) {
            findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_id_card_back_title)
            cardType = MsOCR.Type.ID_CARD_BACK
            imgPath = BitmapSaver.dir + "id_card_back.jpg"
            findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_id_card_tip)
            findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_id_card_tip)
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).setText(R.string.ms_ocr_id_card_too_far)
            findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_ID_CARD_BACK else OCRWindowView.ScanStyle.AUTO)
        } else if (type == MsOCR.Type.BANK_CARD.value) {
            findViewById<TextView>(R.id.txtTitle).setText(R.string.ms_ocr_bank_card_title)
            cardType = MsOCR.Type.BANK_CARD
            imgPath = BitmapSaver.dir + "bank_card.jpg"
            findViewById<TextView>(R.id.txtTip).setText(R.string.ms_ocr_bank_card_tip)
            findViewById<VerticalTextView>(R.id.txtTip2).setText(R.string.ms_ocr_bank_card_tip)
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).setText(R.string.ms_ocr_bank_card_too_far)
            findViewById<OCRWindowView>(R.id.ocrWindowView).setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_BANK_CARD else OCRWindowView.ScanStyle.AUTO)
        }
        // A non-blank ocrPicPath replaces the per-type default file name chosen above.
        ocrConfig.ocrPicPath?.let {
            if (it.isNotBlank()) {
                imgPath = ocrConfig.ocrPicPath!!
            }
        }

        // In landscape the horizontal tip is hidden in favour of the vertical one, and the too-far
        // tip gets translation type 2.
        if (isLandscape) {
            findViewById<TextView>(R.id.txtTip).visibility = View.GONE
            findViewById<VerticalTextView>(R.id.txtTip2).visibility = View.VISIBLE
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).setTranslationXType(2)
        }
        // The activity is passed both as context and as the status callback; the distance and
        // lean-angle thresholds come straight from the intent config.
        mOCRDetection = OCRDetection(this, this)
        mOCRDetection?.setOcrConfig(
            IdcardOcrConfig.Builder()
                .bDistanceControl(ocrConfig.isDistanceControl)
                .distanceThreshold(ocrConfig.distanceThreshold)
                .bLeanAngleControl(ocrConfig.isLeanAngleControl)
                .angleThreshold(ocrConfig.leanAngleThreshold).build()
        )

        // A whitelisted host that supplies no order number is failed with 1001 before the camera
        // helper is created, so mCameraHelper stays null on that path.
        if (PackageWhitelist.isWhitelistedApp(this@MsOCRActivity) && orderNum.isBlank()) {
            setResultAndFinish(1001, "初始化失败")
            Log.e("MsOCR", "orderNum不可为空")
        } else {
            mCameraHelper = CameraHelper2(
                this,
                findViewById<View>(R.id.surfaceView) as AutoFitSurfaceView
            )
            mCameraHelper?.listener = this
            // Live camera scanning gets a 20000 ms detection timeout; album scans use 5000 ms
            // instead (see detectBitmap).
            startDet(20000)
        }
    }

    /**
     * Every status first dismisses the loading dialog and stops the album timer, even for statuses
     * the when below ignores, so the repeated bitmap feed never outlives a detector answer.
     */
    override fun ocrDetStatusChange(
        status: OCRDetection.Status,
        bitmap: Bitmap?,
        result: String?,
        extra: Rect?
    ) {
        hideLoading()
        ocrTimer?.let {
            it.cancel()
            ocrTimer = null
        }

        ocrTimerTask?.let {
            it.cancel()
            ocrTimerTask = null
        }

        when (status) {
            OCRDetection.Status.INIT_FAIL,
            OCRDetection.Status.IMG_DATA_ERROR -> {
                setResultAndFinish(1001, "SDK初始化异常")
            }
            // A timeout while the album fragment is showing means the picked image could not be
            // read: the fragment closes and live scanning restarts for another 20 s. Otherwise the
            // whole scan ends with 1098.
            OCRDetection.Status.TIME_OUT -> {
                if (MsSelectAlbumFragment.Companion.isShow(supportFragmentManager)) {
                    MsSelectAlbumFragment.Companion.hide(supportFragmentManager)
                    Toast.makeText(this, "无法从照片中识别出信息", Toast.LENGTH_SHORT).show()
                    startDet(20000)
                } else {
                    setResultAndFinish(1098, "识别超时")
                }
            }
            // The image is saved before finishing because setResultAndFinish checks that the file
            // exists and is non-empty, and reports 1098 instead of 1000 if it is not.
            OCRDetection.Status.SUCCESS -> {
                BitmapSaver.saveBitmap(bitmap, imgPath)
                setResultAndFinish(1000, "识别成功", result)
            }
            else -> {
            }
        }
    }

    private fun getBitmapRect(): Rect {
        val values = IntArray(2)
        val statusBarHeight: Int = StatusBarUtils.getStatusBarHeight(this)
        findViewById<OCRWindowView>(R.id.ocrWindowView).getLocationOnScreen(values)
        val rect = Rect(
            values[0],
            values[1] - statusBarHeight,
            values[0] + (findViewById<OCRWindowView>(R.id.ocrWindowView)).width,
            values[1] + (findViewById<OCRWindowView>(R.id.ocrWindowView)).height - statusBarHeight
        )

        val realDst = findViewById<AutoFitSurfaceView>(R.id.surfaceView).getRealRect(rect)
        return realDst;
    }


    /**
     * The buffer is sized from rowBytes, so row padding is included. A 100×50 ARGB_8888 bitmap has
     * 400-byte rows, giving 20000 bytes.
     */
    private fun getPixelsRGBA(image: Bitmap): ByteArray {
        // calculate how many bytes our image consists of
        val bytes = image.rowBytes * image.height
        val byteBuffer = ByteBuffer.allocate(bytes) // Create a new buffer
        image.copyPixelsToBuffer(byteBuffer) // Move the byte data to the buffer
        val temp = byteBuffer.array() // Get the underlying array
        return temp
    }

    /**
     * Only dismisses; the dialog object is kept so that showLoading can reuse it.
     */
    private fun hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    private fun littleExpand(rect: Rect): Rect {
        rect.left = rect.left - 30
        rect.top = rect.top - 30
        rect.right = rect.right + 30
        rect.bottom = rect.bottom + 30
        return rect
    }

    /**
     * The album button is hidden before the null check, so it stays hidden even without a theme.
     * Each non-null theme field overrides one view property, and null fields keep the texts set in
     * initVal, which runs first.
     */
    private fun setCustomTheme(ocrTheme: OCRTheme?) {
        findViewById<ImageView>(R.id.imgAlbum).visibility = View.GONE
        if (null == ocrTheme) {
            return
        }
        ocrTheme.backDrawable?.let { findViewById<ImageView>(R.id.imgBack).setImageResource(it) }
        ocrTheme.flashDrawable?.let { findViewById<ImageView>(R.id.imgFlashLight).setImageResource(it) }
        ocrTheme.isShowFlash?.let { findViewById<ImageView>(R.id.imgFlashLight).isVisible = it }
        ocrTheme.tipText?.apply {
            findViewById<TextView>(R.id.txtTip).text = this
            findViewById<VerticalTextView>(R.id.txtTip2).text = this
        }
        ocrTheme.tipTextColor?.apply {
            findViewById<TextView>(R.id.txtTip).setTextColor(this)
            findViewById<VerticalTextView>(R.id.txtTip2).setTextColor(this)
        }
        ocrTheme.tipTextSize?.apply {
            findViewById<TextView>(R.id.txtTip).textSize = this
            findViewById<VerticalTextView>(R.id.txtTip2).setTextSize(this)
        }
        ocrTheme.titleText?.apply { findViewById<TextView>(R.id.txtTitle).text = this }
        ocrTheme.titleColor?.apply { findViewById<TextView>(R.id.txtTitle).setTextColor(this) }
        ocrTheme.titleSize?.apply { findViewById<TextView>(R.id.txtTitle).textSize = this }
        // One colour is applied to both the status bar and the navigation bar.
        ocrTheme.colorPrimaryDark?.apply {
            window.statusBarColor = this
            window.navigationBarColor = this
        }
        ocrTheme.colorMask?.apply {
            findViewById<OCRMaskView>(R.id.ocrMaskView).setBackgroundColor(this)
        }
    }

    /**
     * Status codes used in this class: 1000 success, 1001 initialisation failure, 1098 timeout or
     * missing image, 1099 camera failure, 1100 user cancel. The flash is switched off first so
     * that it does not stay lit after the screen closes.
     */
    private fun setResultAndFinish(status: Int, message: String?, data: String? = null) {
        // 关闭闪光灯
        mCameraHelper?.setFlashMode(0)
        val bundle = Bundle()
        var resultCode = status
        if (resultCode != 1000) {
            // 识别失败后，删除图片
            File(imgPath).delete()
        } else {
            // A success only stands if the saved file exists, is a regular file and has data;
            // otherwise the code becomes 1098 and any leftover file is removed.
            val file = File(imgPath)
            if (!(file.exists() && file.isFile && file.length() > 0)) {
                resultCode = 1098
                File(imgPath).delete()
            }
        }
        // The when covers all three MsOCR.Type values. Null or blank data yields a response with
        // only code and message. Otherwise the data is split on commas, and getOrNull turns
        // missing positions into null instead of throwing.
        val idCardResponse: Parcelable = when (cardType) {
            MsOCR.Type.ID_CARD_FRONT -> {
                val above = IdCardResponse(resultCode, message ?: "")
                val results = data?.takeIf { it.isNotBlank() }?.split(",")
                if (results != null && status == 1000) {
                    val rs = if ((results.getOrNull(0) ?: "").let {
                            it.contains("萩") || it.contains("荻")
                        }
                    ) {
                        if (Random().nextInt(5) > 1) results.getOrNull(0)?.replace(
                            "萩",
                            "菽"
                        )?.replace("荻", "菽") else results.getOrNull(0)
                    } else {
                        results.getOrNull(0)
                    }
                    // Field mapping by position: field 3, field 2 (empty becomes "汉"), the
                    // adjusted field 0, then field 1, which also feeds both getGender and
                    // getBirthday. Quality is built from field 5 before field 4, and a missing
                    // field defaults to "0".
                    above.data = IdCardResponse.Data(
                        imgPath,
                        results.getOrNull(3),
                        if (TextUtils.isEmpty(results.getOrNull(2))) "汉" else results.getOrNull(2),
                        rs,
                        results.getOrNull(1),
                        getGender(results.getOrNull(1)),
                        getBirthday(results.getOrNull(1)),
                        getQuality(results.getOrNull(5) ?: "0"), getQuality(results.getOrNull(4) ?: "0")
                    )
                }
                above
            }
            MsOCR.Type.ID_CARD_BACK -> {
                val above = IdCardBackResponse(resultCode, message ?: "")
                val results = data?.takeIf { it.isNotBlank() }?.split(",")
                if (results != null && status == 1000) {
                    // The listed replacements are applied to field 0 in order; field 1 is passed
                    // unchanged. Quality reads the last field, whatever its position: for data
                    // "X,Y" it is computed from "Y".
                    above.data = IdCardBackResponse.Data(
                        imgPath,
                        results.getOrNull(0)
                            ?.replace("北京市公安局延庆县分局", "北京市公安局延庆县局")
                            ?.replace("北京市公安局延庆分局", "北京市公安局延庆县局")
                            ?.replace("北京市公安局延庆局局", "北京市公安局延庆县局")
                            ?.replace("无锡市公安局崇公安局", "无锡市公安局崇安分局"),
                        results.getOrNull(1),
                        getQuality(results.lastOrNull() ?: "0")
                    )
                }
                above
            }
            MsOCR.Type.BANK_CARD -> {
                val above = BankCardResponse(resultCode, message ?: "")
                val results = data?.takeIf { it.isNotBlank() }?.split(",")
                if (results != null && status == 1000) {
                    // toBankResultString writes cardNumber,bankName,cardName,cardType.
                    above.data = BankCardResponse.Data(
                        imgPath = imgPath,
                        cardNumber = results.getOrNull(0),
                        bankName = results.getOrNull(1),
                        cardName = results.getOrNull(2),
                        cardType = results.getOrNull(3)
                    )
                }
                above
            }
        }
        MyLog.dTag("MsOCR", "setResultAndFinish-> $idCardResponse")
        bundle.putParcelable(EXTRA_KEY_RESULT, idCardResponse)
        // finish() only schedules teardown, so the broadcast below is still sent during this call.
        finish()
        // The broadcast action is MSOCR_ACTION plus the card type name, e.g.
        // "com.pelnerex.ai.ocr.standard.MsOCRBANK_CARD". A listener must register for the type it
        // started.
        val key = MSOCR_ACTION + cardType.name
        LocalBroadcastManager.getInstance(this@MsOCRActivity).sendBroadcast(
            Intent(key).putExtras(bundle)
        )
    }

    /**
     * The dialog is created once with an empty title and message, then only its message changes.
     * It is made non-cancelable, and onBackPressed also ignores back while it shows, so a
     * recognition in progress cannot be interrupted.
     */
    private fun showLoading(message: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", "", false, true)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.setMessage(message)
        mProgressDialog!!.setCancelable(false)
        if (mProgressDialog?.isShowing == false) {
            mProgressDialog!!.show()
        }
    }



    /**
     * Posting to the view's queue runs the start on the main thread after the current work. The
     * when maps each MsOCR.Type one-to-one onto the detector's own Type enum.
     */
    private fun startDet(timeOut: Long) {
        findViewById<ImageView>(R.id.imgFlashLight).post(
            object : Runnable{
                override fun run() {
                    if (mOCRDetection != null) {
                        mOCRDetection!!.startDet( when (cardType) {
                            MsOCR.Type.ID_CARD_FRONT -> {
                                OCRDetection.Type.ID_CARD_FRONT
                            }
                            MsOCR.Type.ID_CARD_BACK -> {
                                OCRDetection.Type.ID_CARD_BACK
                            }
                            MsOCR.Type.BANK_CARD -> {
                                OCRDetection.Type.BANK_CARD
                            }
                        }, timeOut)
                    }
                }

            }
        )
    }

    /**
     * The icon's selected state and isFlashLightOn flip together, and the mode passed is 1 for on
     * and 0 for off.
     */
    private fun switchFlashLight() {
        findViewById<ImageView>(R.id.imgFlashLight).isSelected =
            findViewById<ImageView>(R.id.imgFlashLight).isSelected.not()
        isFlashLightOn = isFlashLightOn.not()
        mCameraHelper!!.setFlashMode(if (isFlashLightOn) 1 else 0)
    }

    /**
     * The camera helper reports failures here, and they end the scan with 1099.
     */
    override fun cameraException() {
        setResultAndFinish(1099, "摄像头权限未取得")
    }

    /**
     * An album bitmap restarts detection with a 5000 ms timeout, then the same bitmap is
     * resubmitted every 50 ms on the Timer thread, starting at once, until a status callback
     * cancels it. That allows roughly 100 attempts before the timeout.
     */
    override fun detectBitmap(bitmap: Bitmap) {
        showLoading("识别中···")
        startDet(5000)
        ocrTimer = Timer()
        val task = OcrTimerTask(bitmap)
        ocrTimerTask = task
        ocrTimer?.schedule(task, 0, 50)
    }

    /**
     * Closing the album picker returns to live scanning with the normal 20 s timeout.
     */
    override fun onAlbumCancel() {
        startDet(20000)
    }

    /**
     * Back is swallowed while recognition shows the dialog. It closes the album picker and resumes
     * scanning if the picker is open, and otherwise cancels with 1100.
     */
    override fun onBackPressed() {
        if (mProgressDialog?.isShowing == true) {
            return
        } else if (MsSelectAlbumFragment.Companion.isShow(supportFragmentManager)) {
            MsSelectAlbumFragment.Companion.hide(supportFragmentManager)
            startDet(20000)
        } else {
            setResultAndFinish(1100, "用户取消")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ms_ocr_activity_ms_ocr)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.imgFlashLight).setOnClickListener { switchFlashLight() }
        // Opening the album turns the flash off and stops live detection; onPreviewFrame also
        // drops frames while the fragment is shown.
        findViewById<ImageView>(R.id.imgAlbum).setOnClickListener {
            if (isFlashLightOn) {
                switchFlashLight()
            }
            MsSelectAlbumFragment.Companion.show(R.id.imgTopLayout, cardType.value, supportFragmentManager)
            if (mOCRDetection != null) {
                mOCRDetection!!.stopDet()
            }
        }

        // The image directory is created before initVal builds paths inside it and before any
        // success tries to save there.
        val f = File(BitmapSaver.dir)
        if (!f.exists()) {
            f.mkdirs()
        }

        initVal()
        setCustomTheme(ocrConfig.ocrTheme)
    }

    /**
     * Keep-screen-on is dropped on every pause. Leaving the screen counts as a 1100 cancel unless
     * the activity is already finishing or the album fragment is showing.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (isFinishing) {
            return
        }
        if (MsSelectAlbumFragment.Companion.isShow(supportFragmentManager).not()) {
            setResultAndFinish(1100, "用户取消")
        }
    }

    /**
     * Each run copies the pixels again and submits the whole image minus a 1-pixel border as the
     * scan region.
     */
    inner class OcrTimerTask(private val bitmap: Bitmap) : TimerTask() {
        override fun run() {
            if (mOCRDetection != null) {
                mOCRDetection!!.onPreviewFrameRGB(
                    getPixelsRGBA(bitmap), bitmap.width, bitmap.height,
                    Rect(1, 1, bitmap.width - 1, bitmap.height - 1)
                )
            }
        }
    }

    /**
     * In landscape the region uses width by height with rotation 0. In portrait the sides are
     * swapped and rotation is 90: a 1280×720 preview gives Rect(1, 1, 719, 1279).
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (MsSelectAlbumFragment.Companion.isShow(supportFragmentManager)) {
            return
        }
        if (picHeight == 0) {
            camera.parameters?.previewSize?.also {
                picWidth = it.width
                picHeight = it.height
            }
        }

        if (mOCRDetection != null) {
            mOCRDetection!!.onPreviewFrameYUV(data,
                picWidth,
                picHeight,
                if (isLandscape) Rect(1, 1, picWidth - 1, picHeight - 1) else Rect(
                    1,
                    1,
                    picHeight - 1,
                    picWidth - 1
                ),
                if (isLandscape) 0 else 90
            )
        }
    }

    /**
     * A non-PROCESSING state shows the too-far tip and ignores the next 10 calls; PROCESSING hides
     * it and ignores the next 2. After one bad frame, the tip therefore stays up at least until
     * the 11th call.
     */
    override fun onProcessingState(status: OCRDetection.ProcessingStatus) {
        if (processingHintTimes > 0) {
            processingHintTimes--
            return
        }
        if (status != OCRDetection.ProcessingStatus.PROCESSING) {
            processingHintTimes = 10
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).visibility = View.VISIBLE
        } else {
            processingHintTimes = 2
            findViewById<VerticalTextView>(R.id.txtTipCardTooFar).visibility = View.GONE
        }
    }

    /**
     * The screen stays awake only while the activity is in the foreground; onPause clears the
     * flag.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
