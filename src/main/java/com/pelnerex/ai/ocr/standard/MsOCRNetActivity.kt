/*
 * Runs a camera screen that captures one card image (ID card front, ID card back or bank card),
 * sends it for recognition through MsAiServiceManager, and reports the outcome as a local
 * broadcast. onCreate reads the config, wires the buttons, then initVal picks the card type,
 * checks the init data and starts the camera preview. Pressing take-photo only sets a flag, and
 * the next preview frame does the capture: it crops the frame, stops the camera and shows a
 * confirm view. Confirming posts WHAT_CONFIRM_PICTURE; the handler rotates the image and passes it
 * to detectionPicture, which saves it to imgPath and uploads it. setResultAndFinish ends every
 * path: it wraps the code and data in the response type for cardType, finishes the activity and
 * broadcasts the result.
 */
package com.pelnerex.ai.ocr.standard

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerex.ai.ocr.standard.MsOCR.Type
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.model.InitData
import com.pelnerex.ai.ocr.standard.model.OCRConfig
import com.pelnerex.ai.ocr.standard.model.OCRTheme
import com.pelnerex.ai.ocr.standard.view.OCRWindowView
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.ai.sdk.msaiserversdk.MsAiServiceManager
import com.pelnerex.ai.finance.livingbody.model.NetBaseData
import com.pelnerex.rco.camera.CameraHelper2
import com.pelnerex.rco.logging.WeakHandler
import com.pelnerex.rco.ocr.StatusBarUtils
import com.pelnerex.rco.util.BitmapSaver
import com.pelnerex.rco.util.FileLogger
import com.pelnerex.rco.util.PackageWhitelist
import kotlinx.android.synthetic.main.ms_ocr_activity_ms_ocr_net.*
import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements the camera listener (cameraException, onPreviewFrame), the album fragment callbacks
 * (detectBitmap, onAlbumCancel) and Handler.Callback, whose handleMessage handles the two message
 * codes this class posts to mHandler.
 */
class MsOCRNetActivity : AppCompatActivity(),
    CameraHelper2.CameraExceptionListener,
    MsSelectAlbumFragment.FragmentCallBack,
    Handler.Callback {
    /**
     * When PackageWhitelist accepts the host app, a blank value makes initVal finish with 1001
     * before the camera starts.
     */
    private var orderNum = ""

    private var isFromAlbum = false
    private lateinit var ocrConfig: OCRConfig

    companion object {
        const val TAG = "MsOCRNetActivity"
        const val EXTRA_OCR_CONFIG = "extra_ocr_config"
        const val KEY_INIT_DATA = "key_init_data"
        const val IS_FROM_ALBUM = "is_from_album"
        const val TYPE = "type"
        const val IS_LANDSCAPE = "is_landscape"
        const val ORDER_NUM = "order_num"
        const val EXTRA_KEY_RESULT = "extra_key_result"
        /**
         * cardType.name is appended to this prefix, so each card type gets its own broadcast
         * action, for example the prefix followed by "BANK_CARD".
         */
        const val MSOCR_ACTION_NET = "com.pelnerex.ai.ocr.standard.MsOCRNet"
        const val WHAT_CONFIRM_PICTURE = 113
        const val WHAT_FACE_OCR_ERROR = 201

        const val EVENT_TYPE = "event_type"
        const val ALBUM_SELECT_FILE_PATH = "album_select_file_path"
    }

    /**
     * Passed to every startCamera call, so each restart of the preview reopens the same camera.
     */
    private var cameraId = 0
    private var isFlashLightOn = false
    /**
     * Set by takePhoto and read by the next preview frame. It is cleared in enterTakeOverMode and
     * onResume. While it is true, enterPreviewMode does nothing.
     */
    private var isTakingPhoto = false
    private var mCameraHelper: CameraHelper2? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Holds the cropped capture until confirm or cancel. enterPreviewMode recycles it, so it must
     * not be used after the user returns to the preview.
     */
    private var mBitmap: Bitmap? = null

    /**
     * Read once from the first preview frame's parameters. A picHeight of 0 means they have not
     * been read yet.
     */
    private var picWidth = 0
    private var picHeight = 0
    /**
     * The file that recognition uploads and that is returned to the caller. setResultAndFinish
     * deletes it on any non-success code.
     */
    private var imgPath: String = ""
    private val mHandler = WeakHandler(WeakReference(this))

    /**
     * Decides which service call detectionPicture makes, which response class setResultAndFinish
     * builds and which broadcast action is sent.
     */
    private var cardType = MsOCR.Type.ID_CARD_FRONT

    private var isLandscape = false




    /**
     * Back does nothing while the recognition dialog is showing. If the album picker is open, back
     * only closes the picker. Otherwise the user cancels with code 1100.
     */
    override fun onBackPressed() {
        if (mProgressDialog?.isShowing == true) {
            return
        }
        if (MsSelectAlbumFragment.Companion.isShow(supportFragmentManager)) {
            MsSelectAlbumFragment.Companion.hide(supportFragmentManager)
            return
        }
        setResultAndFinish(1100, "用户取消", null)
    }

    override fun onAlbumCancel() {

    }


    /**
     * ocrConfig must be read before initView, which reads isShowAlbum. setCustomTheme runs last so
     * theme texts override the per-card texts set by initVal. The config extra is required:
     * casting a missing extra to OCRConfig throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ms_ocr_activity_ms_ocr_net)

        // Creates the save directory so that BitmapSaver.saveBitmap can write imgPath later.
        val file = File(BitmapSaver.dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        ocrConfig = intent.getParcelableExtra<Parcelable>(EXTRA_OCR_CONFIG) as OCRConfig

        initView()
        initVal()
        setCustomTheme(ocrConfig.ocrTheme)
    }

    /**
     * A TYPE value that matches none of the three card types leaves cardType at ID_CARD_FRONT and
     * leaves the title, tips and window style unset.
     */
    private fun initVal() {
        orderNum = intent.getStringExtra(ORDER_NUM) ?: ""
        // Defaults to landscape when the caller sends no flag.
        isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true)
        val type = Type.ID_CARD_FRONT
        val typeValue = intent.getIntExtra(TYPE, type.value)
        if (typeValue == type.value) {
            txtTitle.setText(R.string.ms_ocr_id_card_title)
            cardType = type
            imgPath = BitmapSaver.dir + "id_card_front.jpg"
            ocrWindowView.setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_ID_CARD_FRONT
                else OCRWindowView.ScanStyle.MANUAL_ID_CARD_FRONT
            )
            txtTip.setText(R.string.ms_ocr_id_card_tip)
            txtTip2.setText(R.string.ms_ocr_id_card_tip)
        } else if (typeValue == Type.ID_CARD_BACK.value) {
            txtTitle.setText(R.string.ms_ocr_id_card_back_title)
            cardType = Type.ID_CARD_BACK
            imgPath = BitmapSaver.dir + "id_card_back.jpg"
            ocrWindowView.setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_ID_CARD_BACK
                else OCRWindowView.ScanStyle.MANUAL_ID_CARD_BACK
            )
            txtTip.setText(R.string.ms_ocr_id_card_tip)
            txtTip2.setText(R.string.ms_ocr_id_card_tip)
        } else if (typeValue == Type.BANK_CARD.value) {
            txtTitle.setText(R.string.ms_ocr_bank_card_title)
            cardType = Type.BANK_CARD
            imgPath = BitmapSaver.dir + "bank_card.jpg"
            ocrWindowView.setStyle(
                if (isLandscape) OCRWindowView.ScanStyle.LANDSCAPE_BANK_CARD
                else OCRWindowView.ScanStyle.MANUAL_BANK_CARD
            )
            txtTip.setText(R.string.ms_ocr_bank_card_tip)
            txtTip2.setText(R.string.ms_ocr_bank_card_tip)
        }

        // A non-blank path from the config replaces the per-type file name, so results are written
        // wherever the caller asked.
        val ocrPicPath = ocrConfig.ocrPicPath
        if (ocrPicPath != null && !ocrPicPath.isBlank()) {
            imgPath = ocrPicPath
        }

        // Landscape layouts show the tip in txtTip2 and hide txtTip.
        if (isLandscape) {
            txtTip.visibility = View.GONE
            txtTip2.visibility = View.VISIBLE
        }

        // Returning here keeps the camera and service manager from being created. onCreate still
        // goes on to apply the theme on the finishing activity.
        val initData = intent.getParcelableExtra<Parcelable>(KEY_INIT_DATA) as InitData?
        if (initData == null) {
            setResultAndFinish(1001, "初始化失败", null)
            MyLog.eTag("MsOCR", "appKey or appSecret or publicKey  is NULL")
            return
        }
        if (PackageWhitelist.isWhitelistedApp(this) && orderNum.isBlank()) {
            setResultAndFinish(1001, "初始化失败", null)
            Log.e("MsOCR", "orderNum不可为空")
            return
        }

        // Assigns the lateinit manager that detectionPicture calls. It is built only after both
        // checks above pass.
        msAiServiceManager =
            MsAiServiceManager(
                this,
                NetBaseData(
                    initData.appKey,
                    initData.appSecret,
                    initData.publicKey,
                    initData.baseUrl
                )
            )



        // The helper draws into surfaceView. With the listener set to this activity, preview
        // frames and camera failures arrive in onPreviewFrame and cameraException.
        mCameraHelper = CameraHelper2(this, surfaceView)
        mCameraHelper!!.listener = this
        enterPreviewMode()
    }

    private fun initView() {
        imgBack.setOnClickListener { onBackPressed() }
        imgFlashLight.setOnClickListener { switchFlashLight() }
        imgTakePhoto.setOnClickListener { takePhoto() }
        // The camera was stopped after capture, so cancelling must both reset the views and
        // restart the preview.
        imgPhotoCancel.setOnClickListener {
            enterPreviewMode()
            mCameraHelper!!.startCamera(cameraId)
        }
        // Confirmation goes through the handler rather than a direct call, so rotation and upload
        // run in handleMessage.
        imgPhotoOk.setOnClickListener { mHandler.sendEmptyMessage(WHAT_CONFIRM_PICTURE) }
        imgAlbum.visibility =
            if (ocrConfig.isShowAlbum) View.VISIBLE else View.GONE
        // The flash is switched off before the album picker opens in the imgTopLayout container;
        // the picker receives the card type's numeric value.
        imgAlbum.setOnClickListener {
            if (isFlashLightOn) {
                switchFlashLight()
            }
            MsSelectAlbumFragment.Companion.show(
                R.id.imgTopLayout,
                cardType.value,
                supportFragmentManager
            )
        }
    }


    /**
     * Does nothing while a capture is pending, so the frame that is about to be captured is not
     * wiped. The flash icon changes visibility only when the theme sets isShowFlash.
     */
    private fun enterPreviewMode() {
        if (isTakingPhoto) {
            return
        }
        val showFlash = ocrConfig.ocrTheme.isShowFlash
        if (showFlash != null) {
            imgFlashLight.visibility = if (showFlash) View.VISIBLE else View.GONE
        }
        imgAlbum.visibility =
            if (ocrConfig.isShowAlbum) View.VISIBLE else View.GONE
        imgTakePhoto.visibility = View.VISIBLE
        groupTakeResult.visibility = View.GONE
        imgShowTakeView.setImageBitmap(null)
        mBitmap?.recycle()
        mBitmap = null
    }

    /**
     * Requires a captured bitmap. The flash is turned off through switchFlashLight so the icon,
     * the flag and the camera stay in step. Clearing isTakingPhoto lets later preview frames pass
     * through without capturing.
     */
    private fun enterTakeOverMode() {
        if (mBitmap == null) {
            return
        }
        imgAlbum.visibility = View.GONE
        imgFlashLight.visibility = View.GONE
        if (isFlashLightOn) {
            switchFlashLight()
        }
        imgShowTakeView.setImageBitmap(mBitmap)
        groupTakeResult.visibility = View.VISIBLE
        imgTakePhoto.visibility = View.GONE
        isTakingPhoto = false
    }

    /**
     * Toggles the icon state, the flag and the camera flash mode (1 on, 0 off) together. Changing
     * only one of them elsewhere would put them out of step.
     */
    private fun switchFlashLight() {
        imgFlashLight.isSelected = !imgFlashLight.isSelected
        isFlashLightOn = !isFlashLightOn
        mCameraHelper!!.setFlashMode(if (isFlashLightOn) 1 else 0)
    }

    /**
     * Only arms the capture. onPreviewFrame takes the picture from the next frame that arrives.
     */
    private fun takePhoto() {
        if (isTakingPhoto) {
            return
        }

        isTakingPhoto = true

    }



    /**
     * Leaving the screen for anything except the album picker counts as a cancel (1100). The
     * isFinishing check skips this when a result has already been sent.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!this.isFinishing && !MsSelectAlbumFragment.Companion.isShow(supportFragmentManager)) {
            setResultAndFinish(1100, "用户取消", null)
        }
    }

    /**
     * Clears any capture request left pending from before the pause.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isTakingPhoto = false
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        //获取宽高
        if (picHeight == 0) {
            val parameters = camera.parameters
            if (parameters != null) {
                val size = parameters.previewSize
                if (size != null) {
                    picWidth = size.width
                    picHeight = size.height
                }
            }
        }


        // Two captures come from the same frame: the crop inside the scan window goes to
        // recognition, and the full frame becomes the background of the confirm view.
        if (isTakingPhoto) {
            mBitmap = mCameraHelper!!.captureBitmap(data, getBitmapRect())
            imgBgTake.setImageBitmap(mCameraHelper!!.captureBitmap(data, null))
            enterTakeOverMode()
            // Stopping the preview stops later frames from replacing mBitmap. The cancel button or
            // handleMessage restarts it.
            mCameraHelper!!.stopCamera()
        }


    }

    /**
     * Converts the scan window's on-screen bounds into content coordinates by subtracting the
     * status bar height. For example, a window at screen y 300 that is 400 high, with an 80 px
     * status bar, gives top 220 and bottom 620. getRealRect then maps this to the surface's frame.
     */
    private fun getBitmapRect(): Rect {
        val loc = IntArray(2)
        val barHeight = StatusBarUtils.getStatusBarHeight(this)
        ocrWindowView.getLocationOnScreen(loc)
        val left = loc[0]
        val top = loc[1] - barHeight
        val right = loc[0] + ocrWindowView.width
        val bottom = loc[1] + ocrWindowView.height - barHeight
        val rect = Rect(left, top, right, bottom)
        return surfaceView.getRealRect(rect)
    }

    /**
     * A confirmed bitmap returns early so the camera stays stopped during recognition. A missing
     * bitmap and the error message both fall through to restart the camera. Unknown codes are
     * consumed without any action.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            WHAT_CONFIRM_PICTURE -> {
                val bitmap = mBitmap
                if (bitmap != null) {
                    // 识别前先把拍到的图片旋转 -90 度
                    val w = bitmap.width
                    val h = bitmap.height
                    val matrix = Matrix()
                    matrix.postRotate(-90f)

                    // The rotation swaps the dimensions: a 800x500 capture becomes 500x800 before
                    // upload.
                    val rotatedBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)

                    detectionPicture(rotatedBitmap)
                    return true
                } else {
                    enterPreviewMode()
                }
            }

            WHAT_FACE_OCR_ERROR -> {
                hideLoading()
                Toast.makeText(this, "识别失败，请重试", Toast.LENGTH_SHORT).show()
                enterPreviewMode()
            }

            else -> return true
        }
        mCameraHelper?.startCamera(cameraId)
        return true
    }

    /**
     * Images from the album picker skip the rotation that camera captures get.
     */
    override fun detectBitmap(bitmap: Bitmap) {
        detectionPicture(bitmap)
    }

    override fun cameraException() {
        setResultAndFinish(1099, "摄像头权限未取得", null)
    }

    /**
     * The bitmap is saved first because each service call uploads the file at imgPath, not the
     * bitmap. ID_CARD_BACK reaches the final else branch. Success needs code 10000 and non-null
     * data, and the returned data carries imgPath.
     */
    private fun detectionPicture(bitmap: Bitmap) {
        showLoading("识别中···")
        BitmapSaver.saveBitmap(bitmap, imgPath)

        if (cardType == Type.ID_CARD_FRONT) {
            msAiServiceManager.idCardFront(
                File(imgPath)
            ) {
                if (it.code == 10000 && it.data != null) {
                    setResultAndFinish(
                        1000,
                        "",
                        IdCardResponse.Data(
                            imgPath,
                            it.data?.address,
                            it.data?.nationality,
                            it.data?.name,
                            it.data?.idNumber,
                            it.data?.gender,
                            it.data?.birthday,
                            it.data?.textQuality,
                            it.data?.faceQuality
                        )
                    )
                } else {
                    netError(it.code)
                }
            }
        } else if (cardType == Type.BANK_CARD) {
            msAiServiceManager.bankCard(
                File(imgPath)
            ) {
                if (it.code == 10000 && it.data != null) {
                    setResultAndFinish(
                        1000,
                        "",
                        BankCardResponse.Data(
                            imgPath,
                            it.data?.cardNumber,
                            it.data?.cardName,
                            it.data?.cardType,
                            it.data?.bankName,
                            it.data?.validTime
                        )
                    )
                } else {
                    netError(it.code)
                }
            }
        } else {
            msAiServiceManager.idCardBack(
                File(imgPath)
            ) {
                if (it.code == 10000 && it.data != null) {
                    setResultAndFinish(
                        1000,
                        "",
                        IdCardBackResponse.Data(
                            imgPath,
                            it.data?.issuedBy,
                            it.data?.validity,
                            it.data?.textQuality
                        )
                    )
                } else {
                    netError(it.code)
                }
            }
        }
    }

    /**
     * Mapping: 10001 becomes 1001, and 10002 or 10003 become 1002. Any other code, including a
     * 10000 with null data, tells the user to retry and the preview restarts.
     */
    private fun netError(resultCode: Int) {
        if (resultCode == 10001) {
            setResultAndFinish(1001, "初始化异常", null)
        } else if (resultCode == 10003 || resultCode == 10002) {
            setResultAndFinish(1002, "网络异常", null)
        } else {
            mHandler.sendEmptyMessage(WHAT_FACE_OCR_ERROR)
        }
    }

    /**
     * The isFinishing guard lets only the first call send a result, whether it comes from the
     * service callback, onPause or back. On a 1000 code, a file that is missing, not a file or
     * empty turns the result into 1098.
     */
    private fun setResultAndFinish(code: Int, message: String, data: Parcelable? = null) {
        if (isFinishing) {
            return
        }
        // A local copy so that the success code can be lowered to 1098 below.
        var code = code
        FileLogger.logWithTag(TAG, "setResultAndFinish-> code:$code message:$message  data:$data")
        this.mCameraHelper?.setFlashMode(0)
        val intent = Bundle()
        val result: Parcelable
        if (code != 1000) {
            File(imgPath).delete()
        } else {
            val file = File(imgPath)
            if (file.exists() && file.isFile && file.length() > 0L) {
            } else {
                File(imgPath).delete()
                code = 1098
            }
        }
        MyLog.dTag(
            "MsOCR",
            "setResultAndFinish-> code:" + code + " message:" + message + "  data:" + data
        )
        // The data cast must match cardType. Passing data for another card type would throw here.
        if (cardType == Type.ID_CARD_FRONT) {
            result =
                IdCardResponse(code, message, data as IdCardResponse.Data?)
        } else if (cardType == Type.ID_CARD_BACK) {
            result =
                IdCardBackResponse(code, message, data as IdCardBackResponse.Data?)
        } else {
            result =
                BankCardResponse(code, message, data as BankCardResponse.Data?)
        }
        intent.putParcelable(EXTRA_KEY_RESULT, result)
        finish()
        // The action carries the card type's name, so a receiver hears only the card type it
        // registered for.
        val intent1 = Intent(MSOCR_ACTION_NET + cardType.name).putExtras(intent)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1)
    }

    /**
     * Assigned in initVal only after the init data and orderNum checks pass.
     */
    lateinit var msAiServiceManager: MsAiServiceManager


    /**
     * Dismisses the dialog so it does not outlive the window.
     */
    override fun onDestroy() {
        super.onDestroy()
        mProgressDialog?.dismiss()
        mProgressDialog = null
    }

    /**
     * Creates the dialog once and reuses it. Making it not cancelable, together with the check in
     * onBackPressed, means back is ignored during recognition.
     */
    private fun showLoading(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", "", false, true)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.setMessage(msg)
        mProgressDialog!!.setCancelable(false)
        if (!mProgressDialog!!.isShowing) {
            mProgressDialog!!.show()
        }
    }

    /**
     * Keeps the instance so showLoading can show it again after a retry.
     */
    private fun hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Each non-null theme field overrides the default, and a null theme changes nothing. tipText
     * and titleText replace the texts initVal chose for the card type.
     */
    private fun setCustomTheme(theme: OCRTheme?) {
        val ta = theme
        if (ta == null) {
            return
        }
        if (ta.backDrawable != null) {
            imgBack.setImageResource(ta.backDrawable!!)
        }
        if (ta.flashDrawable != null) {
            imgFlashLight.setImageResource(ta.flashDrawable!!)
        }
        if (ta.isShowFlash != null) {
            imgFlashLight.visibility = if (ta.isShowFlash!!) View.VISIBLE else View.GONE
        }
        if (ta.tipText != null) {
            txtTip.text = ta.tipText
            txtTip2.text = ta.tipText
        }
        if (ta.tipTextColor != null) {
            txtTip.setTextColor(ta.tipTextColor!!)
            txtTip2.setTextColor(ta.tipTextColor!!)
        }
        if (ta.tipTextSize != null) {
            txtTip.textSize = ta.tipTextSize!!.toFloat()
            txtTip2.textSize = ta.tipTextSize!!.toFloat()
        }
        if (ta.titleText != null) {
            txtTitle.text = ta.titleText
        }
        if (ta.titleColor != null) {
            txtTitle.setTextColor(ta.titleColor!!)
        }
        if (ta.titleSize != null) {
            txtTitle.textSize = ta.titleSize!!.toFloat()
        }
        // The same color is applied to both the status bar and the navigation bar.
        if (ta.colorPrimaryDark != null) {
            window.statusBarColor = ta.colorPrimaryDark!!
            window.navigationBarColor = ta.colorPrimaryDark!!
        }
        if (ta.colorMask != null) {
            ocrMaskView.setBackgroundColor(ta.colorMask!!)
        }

    }
}
