/*
 * Runs a bank card capture screen: a camera preview with a framing window, a shutter that grabs
 * the next preview frame, and a confirm step that uploads the cropped card image for recognition
 * and returns the parsed result. Tapping the shutter only raises isTakingPhoto. onPreviewFrame
 * then crops the frame to the window, shows it with retake and confirm buttons, and stops the
 * camera. Confirming posts WHAT_CONFIRM_PICTURE to mHandler, whose handling rotates, saves and
 * uploads the image. Each exit goes through setResultAndFinish, which returns RESULT_OK with a
 * BankCardResult only for code 1000.
 */
package com.pelnerex.ai.selfai

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.pelnerex.ai.commonlib.api.ApiManager
import com.pelnerex.ai.commonlib.net.OkHttpUtils
import com.pelnerex.ai.commonlib.utils.ScreenUtils
import com.pelnerex.ai.commonlib.utils.SystemUtils
import com.pelnerex.ai.finance.livingbody.model.DataResponse
import com.pelnerex.ai.commonlib.camera.CameraHelper
import com.pelnerex.ai.selfai.model.BankCardResult
import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView
import com.pelnerex.ai.selfai.view.OCRWindowView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.HashMap
import org.json.JSONObject

class BankCardNetActivity : AppCompatActivity(), CameraHelper.MsPreviewCallBack,
    Handler.Callback {
    companion object {
        /**
         * Intent extra key under which a successful BankCardResult is returned to the caller.
         */
        const val EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT"

        private const val WHAT_CONFIRM_PICTURE = 113

        private const val WHAT_FACE_OCR_ERROR = 201

    }

    private var isFlashLightOn = false

    private val mHandler: NoLeakHandler = NoLeakHandler(WeakReference(this))

    private var mCameraHelper: CameraHelper? = null

    //宽高
    private var picWidth: Int = 0
    /**
     * Filled once from the camera's preview size on the first frame; a height of 0 means it is not
     * yet known.
     */
    private var picHeight: Int = 0

    /**
     * Set by the shutter, and cleared after a capture or in onResume. While it is set, the next
     * preview frame becomes the photo and enterPreviewMode does nothing.
     */
    private var isTakingPhoto = false

    /**
     * Cropped card image waiting for confirmation; enterPreviewMode recycles it and sets it back
     * to null.
     */
    private var mBitmap: Bitmap? = null

    private var cameraId = 0

    private var mProgressDialog: ProgressDialog? = null

    private lateinit var imgPath : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One file is reused for every capture. saveBitmap overwrites it, and setResultAndFinish
        // deletes it on any code other than 1000.
        imgPath = "${filesDir.absolutePath}${File.separator}msxf${File.separator}selfAiLibbankCard.jpg"
        setContentView(R.layout.self_lib_ms_ocr_activity_ms_ocr_net)
        initView()
        initVal()
    }


    private fun initView() {
        //注册点击事件
        findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.imgFlashLight)
            .setOnClickListener { switchFlashLight() }

        findViewById<ImageView>(R.id.imgTakePhoto)
            .setOnClickListener { takePhoto() }

        findViewById<ImageView>(R.id.imgPhotoCancel).setOnClickListener {
            enterPreviewMode()
            // The preview was stopped after the capture, so retaking must restart the camera as
            // well as reset the buttons.
            mCameraHelper!!.startCamera(cameraId)
        }

        findViewById<ImageView>(R.id.imgPhotoOk)
            .setOnClickListener { mHandler.sendEmptyMessage(WHAT_CONFIRM_PICTURE) }
    }

    /**
     * Maps the framing window into surface coordinates. For example, a 600x380 window at screen
     * (40, 300) with a 60px status bar gives Rect(40, 240, 640, 620), which the surface view then
     * converts into the rect used for cropping.
     */
    private fun getBitmapRect(): Rect {
        val location = IntArray(2)
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        val left: Int
        val top: Int
        val right: Int
        val bottom: Int
        findViewById<OCRWindowView>(R.id.ocrWindowView).getLocationOnScreen(location)
        left = location[0]
        top = location[1] - statusBarHeight
        right = (location[0] + findViewById<OCRWindowView>(R.id.ocrWindowView).width)
        bottom = (location[1] + findViewById<OCRWindowView>(R.id.ocrWindowView).height) - statusBarHeight
        val rect = Rect(left, top, right, bottom)
        return findViewById<AutoFitSurfaceView>(R.id.surfaceView).getRealRect(rect)
    }

    private fun initVal() {
        //如果文件夹不存在则创建文件夹
        val dirFile = File(imgPath).parentFile
        // Ensures the folder under filesDir exists before saveBitmap writes into it.
        if (dirFile.exists()) {
            if (!dirFile.isDirectory) dirFile.mkdirs()
        } else {
            dirFile.mkdirs()
        }
        mCameraHelper = CameraHelper(this, findViewById<AutoFitSurfaceView>(R.id.surfaceView))
        mCameraHelper!!.setPreviewCallback(this)
        enterPreviewMode()
    }


    private fun showLoading(content: String) {
        if (mProgressDialog == null) {
            // The dialog is created lazily and reused. Back can cancel it, but touches outside it
            // cannot.
            mProgressDialog = ProgressDialog.show(this, "", "", false, true)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.setMessage(content)

        if (!mProgressDialog!!.isShowing) {
            mProgressDialog!!.show()
        }
    }

    private fun hideLoading() {
        mProgressDialog?.dismiss()
    }

    private fun switchFlashLight() {
        findViewById<ImageView>(R.id.imgFlashLight).isSelected =
            !findViewById<ImageView>(R.id.imgFlashLight).isSelected
        isFlashLightOn = !isFlashLightOn
        // Passes 1 when the flag is on and 0 when it is off; setResultAndFinish passes 0 on exit.
        mCameraHelper!!.setFlashMode(if (isFlashLightOn) 1 else 0)
    }

    private fun takePhoto() {
        // Only marks the request, and repeated taps are ignored. The capture itself happens in the
        // next onPreviewFrame call.
        if (isTakingPhoto) return
        isTakingPhoto = true
    }

    /**
     * 进入拍摄模式
     */
    private fun enterPreviewMode() {
        // Skipped while a capture is pending, so the current image and buttons are not reset
        // mid-capture.
        if (isTakingPhoto) return
        //显示拍照相关按钮
        findViewById<ImageView>(R.id.imgFlashLight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgTakePhoto).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupTakeResult).visibility = View.GONE
        findViewById<ImageView>(R.id.imgShowTakeView).setImageBitmap(null)
        // Recycling frees the old capture's pixels before the reference is dropped.
        if (mBitmap != null) mBitmap!!.recycle()
        mBitmap = null
    }

    /**
     * 进入拍摄接管模式
     */
    private fun enterTakeOverMode() {
        if (mBitmap == null) return

        findViewById<ImageView>(R.id.imgFlashLight).visibility = View.GONE
        findViewById<ImageView>(R.id.imgShowTakeView).setImageBitmap(mBitmap)
        findViewById<Group>(R.id.groupTakeResult).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgTakePhoto).visibility = View.GONE
        // Clearing the flag here stops later frames from being captured again.
        isTakingPhoto = false
    }

    override fun onPreviewFrame(
        data: ByteArray,
        camera: Camera
    ) {
        // The preview size is read from the camera parameters only until a height has been
        // recorded.
        if (picHeight == 0) {
            val parameters = camera.parameters
            if (parameters != null) {
                val size =
                    parameters.previewSize
                if (size != null) {
                    picWidth = size.width
                    picHeight = size.height
                }
            }
        }
        if (isTakingPhoto) {
            // Crops the frame to the framing window for upload, and shows the uncropped frame
            // behind the result. The camera is stopped after the UI switch.
            mBitmap = mCameraHelper!!.getBitmapFromFrame(data, getBitmapRect())
            findViewById<ImageView>(R.id.imgBgTake).setImageBitmap(mCameraHelper!!.getBitmapFromFrame(data, null))
            enterTakeOverMode()
            mCameraHelper!!.stopCamera()
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Without a captured bitmap, confirming falls back to a fresh preview instead of
            // uploading.
            WHAT_CONFIRM_PICTURE -> if (mBitmap != null) {
                detectionPicture(mBitmap!!)
            } else {
                enterPreviewMode()
                mCameraHelper?.startCamera(cameraId)
            }
            WHAT_FACE_OCR_ERROR -> {
                Toast.makeText(this, "识别失败，请重试", Toast.LENGTH_SHORT)
                    .show()
                enterPreviewMode()
                mCameraHelper?.startCamera(cameraId)
            }
        }
        return true
    }

    private fun detectionPicture(takePicture: Bitmap) {
        showLoading("识别中···")
        val width = takePicture.width
        val height = takePicture.height
        val matrix = Matrix()
        // The image is rotated by -90 degrees, so the width and height swap. For example, an
        // 800x500 crop is saved as 500x800.
        matrix.postRotate(-90f)
        if (!saveBitmap(Bitmap.createBitmap(takePicture, 0, 0, width, height, matrix, true), imgPath)) {
            hideLoading()
            mHandler.sendEmptyMessage(WHAT_FACE_OCR_ERROR)
            return
        }
        // Shared handler for all network outcomes. It ignores results once the activity is
        // finishing, so a late response cannot finish it twice.
        val callBack: (DataResponse) -> Unit = callBack@{
            hideLoading()
            if (isFinishing) return@callBack
            // Code 1000 finishes with the parsed data, and 500 finishes with -1. Any other code,
            // including the 1002 built below, shows the error toast and returns to preview.
            if (it.code == 1000){
                setResultAndFinish(it.code,it.message,it.data as JSONObject?)
            }else{
                if (it.code == 500){
                    setResultAndFinish(-1,"网络异常")
                }else{
                    mHandler.sendEmptyMessage(WHAT_FACE_OCR_ERROR)
                }
            }
        }
        val map : HashMap<String, String> = HashMap()
        map["ctype"] = "1"
        map["nodeBid"] = "-1"
        map["atomServiceBid"] = "1019"
        map["applicationChannel"] = "1"
        map["productBid"] = "-1"
        map["failTimes"] = "-1"
        map["norder"] = "-1"
        map["corder"] = "-1"
        map["processBid"] = "-1"
        map["customerSerialNumber"] = "234"
        map["allowFailTimes"] = "-1"
        map["merchantCode"] = "-1"
        map["merchantCode"] = "-1"
        map["deviceModel"] = "${SystemUtils.getPhoneModel()} ${SystemUtils.getOS()}"
        val map1 = HashMap<String, File>()
        map1["data[file]"] = File(imgPath)
        // A transport failure, an empty body, unparsable JSON and a body whose code is not 200 are
        // all turned into the same 1002 response with empty card fields.
        ApiManager.ocr(this, map, map1, object : OkHttpUtils.BaseCallback<String>() {
            override fun onFailure(e: Exception?) {
                callBack.invoke(DataResponse(1002,"", JSONObject("{'bankName':'','bankCardName':'','bankCardId':'','bankCardType':'','validDate':''}")))
            }

            override fun onSuccess(result: String?) {
                if (TextUtils.isEmpty(result)){
                    callBack.invoke(DataResponse(1002,"", JSONObject("{'bankName':'','bankCardName':'','bankCardId':'','bankCardType':'','validDate':''}")))
                    return
                }
                try {
                    val json = JSONObject(result)
                    // Only a body with code 200 counts as success; its data object is passed on as
                    // code 1000.
                    if (200 == json.optInt("code")) {
                        json.optInt("bankCardType")
                        callBack.invoke(DataResponse(1000, "", json.optJSONObject("data")))
                        return
                    }
                } catch (e: Exception) {
                }
                callBack.invoke(DataResponse(1002,"", JSONObject("{'bankName':'','bankCardName':'','bankCardId':'','bankCardType':'','validDate':''}")))
            }
        })
    }

    override fun cameraException() {
        setResultAndFinish(1099, "摄像头权限未取得")
    }

    private fun setResultAndFinish(resultCode: Int, message: String,  data: JSONObject? = null) {
        mCameraHelper?.setFlashMode(0)
        // Except on success, the saved image is removed so no card photo is left behind.
        if (resultCode != 1000) File(imgPath).delete()
        val result = BankCardResult(resultCode, message)
        if (data!=null&&resultCode == 1000) result.data = BankCardResult.parseData(data,imgPath)
        // Other codes finish without calling setResult, so the caller gets the default canceled
        // result and no extra.
        if (resultCode == 1000) setResult(RESULT_OK, Intent().putExtra(
            EXTRA_KEY_RESULT, result))
        finish()
    }

    override fun onBackPressed() {
        setResultAndFinish(1100, "用户取消")
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Resets a capture request left over from before the pause.
        isTakingPhoto = false
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideLoading()
        // Any pause that is not already finishing ends the screen with code 1100. Leaving the app
        // therefore cancels the capture.
        if (!isFinishing) {
            setResultAndFinish(1100, "用户取消")
        }
    }
}

private fun saveBitmap(
    bitmap: Bitmap?,
    path: String
): Boolean {
    if (bitmap == null) return false
    // The old file is deleted first, so a failed write does not leave a stale image at the path.
    File(path).delete()
    try {
        val baos = ByteArrayOutputStream()
        // The image is compressed in memory as a JPEG at quality 100, then written out. Any
        // exception makes the method return false, and so does a null bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        FileOutputStream(path).use { fos -> baos.writeTo(fos) }
        baos.flush()
        baos.close()
        return true
    } catch (ignored: Exception) {
    }
    return false
}
