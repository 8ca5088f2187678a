/*
 * Runs card recognition on camera preview frames: a caller starts a session with startDet, then
 * feeds RGB or YUV frames, and each accepted frame goes as a Message to a dedicated HandlerThread
 * where OcrManager detects it. The result code is then turned into callbacks. A volatile isProcess
 * flag lets one frame through at a time: it closes when a frame is accepted and reopens only after
 * a non-final result. Final outcomes (success, timeout, image error) stop the session and reach
 * the caller on the main thread. Activity lifecycle events block frames while paused and release
 * the detectors on destroy.
 */
@file:JvmName("OCRDetectionFile") // its own facade: OCRDetectionKt is the Java class beside it

package com.pelnerex.ai.ocr.standard.detect

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.toBackResultString
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.toBankResultString
import com.pelnerex.ai.ocr.standard.detect.OCRDetectionKt.toFrontResultString
import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.ai.sdk.ocr.mnn.BankResult
import com.pelnerex.ai.sdk.ocr.mnn.IdCardResult
import com.pelnerex.rco.ocr.OcrManager
import java.nio.ByteBuffer

private const val TAG = "MsOCR"

/**
 * Description:OCR图像识别帮助类
 */
class OCRDetection(activity: AppCompatActivity, callBack: CallBack) : LifecycleObserver {
    /**
     * Used from two threads: setOcrConfig calls it on the caller's thread, while detection, start
     * and stop run on detectionThread.
     */
    val ocrHelper = OcrManager()

    /**
     * Assigned by isProcessFrame before any frame message is sent, so handleCameraData on the
     * detection thread always finds it set.
     */
    lateinit var rect: Rect
    /**
     * True when no session runs; startDet clears it, stopDet sets it, and only this class can
     * write it.
     */
    @Volatile
    var isStop = true
        private set

    /**
     * Both sizes are overwritten by every onPreviewFrame call, including rejected frames, and read
     * later on the detection thread.
     */
    private var picHeight = 0
    private var picWidth = 0

    /**
     * -1 means no timeout; startDet turns any value of 999 or less into -1.
     */
    private var detTimeOut: Long = -1

    /**
     * Kept so startDet can derive a copy with a timeout added instead of replacing the whole
     * config.
     */
    private var idcardOcrConfig: IdcardOcrConfig? = null

    private var isDestory = false

    /**
     * Its value is the int passed to detect, and it decides whether the ID card or the bank card
     * detector is stopped.
     */
    var curType = Type.ID_CARD_FRONT //当前正在识别的类型

    private var startDetTime: Long = 0

    //--------Handle Data Start-------
    private val detectionThread = HandlerThread("OcrDetectionThread")
    /**
     * All detection, start and stop work is queued on this one looper, so it runs serially and in
     * posting order.
     */
    private val mDetectionHandler: Handler
    /**
     * Frame gate: true means the next frame may be taken.
     */
    @Volatile
    private var isProcess = false
    @Volatile
    private var isBackground = false
    /**
     * Wraps the caller's callback for use from the detection thread. A final status first ends the
     * session via stopDet, then both methods repost to the main thread.
     */
    private val mCallBack = object : CallBack {
        override fun ocrDetStatusChange(status: Status, bitmap: Bitmap?, data: String?, pos: Rect?) {
            MyLog.dTag(TAG, "ocrDetStatusChange:  status:$status  data:$data pos:${pos?.toString()}")
            stopDet()
            mHandler.post { callBack.ocrDetStatusChange(status, bitmap, data, pos) }
        }

        override fun onProcessingState(status: ProcessingStatus) {
            MyLog.dTag(TAG, "onProcessingState:$status")
            mHandler.post { callBack.onProcessingState(status) }
        }
    }

    var isInitSuccess = true

    init {
        // The thread must be started before its looper is read for the handler below.
        detectionThread.start()

        mDetectionHandler = object : Handler(detectionThread.looper) {
            override fun handleMessage(msg: Message) {
                val curTime = SystemClock.elapsedRealtime()
                MyLog.dTag(TAG, "开始处理帧")
                handleCameraData(msg)
                MyLog.dTag(TAG, "结束处理帧  耗时:${SystemClock.elapsedRealtime() - curTime}ms")
            }
        }
        //--------Handle Data End-------
        activity.lifecycle.addObserver(this)
        val appContext = activity.applicationContext
        if (!ocrHelper.initDetectors(appContext)) {
            isInitSuccess = false
            // mHandler is declared after this block, so it is not yet initialized here; the
            // failure is reported directly on the constructing thread.
            callBack.ocrDetStatusChange(Status.INIT_FAIL, null, null, null)
        }
    }

    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            handleMainMessage(msg)
        }
    }

    private var mBuffer: ByteBuffer? = null
    /**
     * Size is rowBytes × height; a 1280×720 ARGB_8888 bitmap has 5120 row bytes, so 3,686,400
     * bytes.
     */
    private fun getPixelsRGBA(bitmap: Bitmap): ByteArray {
        val byteCount = bitmap.rowBytes * bitmap.height
        // The buffer is reused while the frame size stays the same. The returned array is its
        // backing array, so the next call overwrites it; onPreviewFrameRGB calls only while no
        // frame is in flight.
        if (mBuffer == null||mBuffer?.capacity() != byteCount) {
            mBuffer = ByteBuffer.allocate(byteCount)
        }
        // copyPixelsToBuffer writes from the current position and advances it, so a reused buffer
        // must be rewound or the copy would not fit.
        mBuffer!!.position(0)
        bitmap.copyPixelsToBuffer(mBuffer)
        return mBuffer!!.array()
    }

    /**
     * arg1 0 selects the RGBA path, 1 the YUV path with arg2 as rotation. A result that is neither
     * IdCardResult nor BankResult, null included, gives no callback.
     */
    private fun handleCameraData(message: Message) {
        val dataBytes = message.obj as ByteArray
        val result: Any?
        if (message.arg1 == 0) {
            result = ocrHelper.detect(curType.value, dataBytes, picWidth, picHeight, rect.left, rect.top, rect.width(), rect.height())
        } else {
            result = ocrHelper.detectYuv(curType.value, dataBytes, picWidth, picHeight, rect.left, rect.top, rect.width(), rect.height(), message.arg2)
        }
        when (result) {
            is IdCardResult -> {
                val code = ocrHelper.mapIdCardResult(result)
                parseOcrResult(code) {
                    // The front or back format is chosen by curType. Bank results pass no card
                    // position.
                    mCallBack.ocrDetStatusChange(Status.SUCCESS, result.bitmap,
                            if (curType == Type.ID_CARD_FRONT) toFrontResultString(result) else toBackResultString(result), result.cardPos)
                }
            }

            is BankResult -> {
                val code = ocrHelper.mapBankResult(result)
                parseOcrResult(code) {
                    mCallBack.ocrDetStatusChange(Status.SUCCESS, result.bitmap, toBankResultString(result), null)
                }
            }
        }
    }

    /**
     * Runnables posted to mHandler run directly and do not reach this method.
     */
    fun handleMainMessage(message: Message) {

    }

    /**
     * Accepts a frame only while a session runs, the activity is in the foreground, init succeeded
     * and the gate is open. It then closes the gate so later frames are dropped until it reopens.
     */
    private fun isProcessFrame(scopeRect: Rect): Boolean {
        rect = scopeRect
        if (isStop || isBackground || !isProcess || !isInitSuccess) {
            return false
        }

        isProcess = false

        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        isDestory = true
        mDetectionHandler.removeCallbacksAndMessages(null)
        detectionThread.quit()
        mHandler.removeCallbacksAndMessages(null)
        if (curType != Type.BANK_CARD) {
            ocrHelper.stopIdCardDetection()
        } else {
            ocrHelper.stopBankCardDetection()
        }
        ocrHelper.release()
        // Keeps startDet and isProcessFrame rejecting every later call.
        isInitSuccess = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        isBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        isBackground = false
        if (!isStop) {
            startDet(curType, detTimeOut)
        }
    }

    /**
     * SUCCESS runs the given block. TIME_OUT and image errors end the session without reopening
     * the gate. Progress codes report a hint and reopen it. Any other code restarts detection and
     * reopens it.
     */
    private fun parseOcrResult(resultCode: OcrManager.DetectResultCode, callBack: () -> Unit) {
        when (resultCode) {
            OcrManager.DetectResultCode.SUCCESS -> {
                callBack.invoke()
            }
            OcrManager.DetectResultCode.TIME_OUT -> {
                mCallBack.ocrDetStatusChange(Status.TIME_OUT, null, null, null)
            }

            OcrManager.DetectResultCode.ERROR_IMG_DATA_SMALL, OcrManager.DetectResultCode.ERROR_IMG_DATA_LENGTH,
            OcrManager.DetectResultCode.ERROR_IMG_DATA_NONE, OcrManager.DetectResultCode.ERROR_BOX_OUT_IMG_DATA,
            OcrManager.DetectResultCode.ERROR_NO_INIT, -> {
                mCallBack.ocrDetStatusChange(Status.IMG_DATA_ERROR, null, null, null)
            }
            OcrManager.DetectResultCode.PROCESSING, OcrManager.DetectResultCode.SLOPE_TOO_BIG,
            OcrManager.DetectResultCode.DISTANCE_LONG, OcrManager.DetectResultCode.OUT_OF_RECT -> {
                //正在处理
                when (resultCode) {
                    OcrManager.DetectResultCode.PROCESSING -> {
                        mCallBack.onProcessingState(ProcessingStatus.PROCESSING)
                    }
                    OcrManager.DetectResultCode.DISTANCE_LONG -> {
                        mCallBack.onProcessingState(ProcessingStatus.CARD_TOO_FAR)
                    }
                    OcrManager.DetectResultCode.OUT_OF_RECT -> {
                        mCallBack.onProcessingState(ProcessingStatus.EXCEED_THE_BORDER)
                    }
                    OcrManager.DetectResultCode.SLOPE_TOO_BIG -> {
                        mCallBack.onProcessingState(ProcessingStatus.SLOPE_TOO_SERIOUS)
                    }
                    else -> {
                    }
                }
                // Posted after the hint's own main-thread post, so the caller sees the hint before
                // the next frame is accepted.
                mHandler.post {
                    isProcess = true
                }
            }
            else -> {
                reStartDetection()
                mHandler.post {
                    isProcess = true
                }
            }
        }
    }

    private fun reStartDetection() {
        MyLog.dTag(TAG, "reStartDetection:curType$curType")
        // Restarts with curType's int value.
        ocrHelper.startIdCardDetection(curType.value)
    }

    /**
     * 设置RGB格式的图片数据
     *
     * @param bitmap
     * @param scopeRect
     */
    @Synchronized
    fun onPreviewFrameRGB(bitmap: Bitmap, scopeRect: Rect) {
        // The pixels go into the buffer that the frame in flight is read from, so they are copied
        // only once the gate is open again.
        if (!isProcess) {
            return
        }
        // Passes the bitmap's own width and height to the ByteArray overload.
        onPreviewFrameRGB(getPixelsRGBA(bitmap), bitmap.width, bitmap.height, scopeRect)
    }

    /**
     * Shares the instance lock with the Bitmap overload above.
     */
    @Synchronized
    fun onPreviewFrameRGB(imgData: ByteArray, picWidth: Int, picHeight: Int, scopeRect: Rect) {
        this.picWidth = picWidth
        this.picHeight = picHeight

        if (!isProcessFrame(scopeRect)) {
            return
        }

        // obtain with a handler sets the target, so sendToTarget queues the frame on
        // detectionThread.
        val message = Message.obtain(mDetectionHandler)
        message.obj = imgData
        message.arg1 = 0
        message.sendToTarget()

    }

    /**
     * 设置YUV格式的图片数据
     *
     * @param imgData 图片byte格式
     * @param picWidth 图片宽
     * @param picHeight 图片高
     * @param scopeRect 图片中framing所在位置
     * @param rotationAngle 图片与View的角度:0,90,180,270
     */
    fun onPreviewFrameYUV(imgData: ByteArray, picWidth: Int, picHeight: Int, scopeRect: Rect, rotationAngle: Int) {
        // Checked before any field is written, so a bad angle leaves the state unchanged.
        if (rotationAngle != 90 && rotationAngle != 0 && rotationAngle != 180 && rotationAngle != 270) {
            throw RuntimeException(" rotationAngle only support 0 or 90 or 180 or 270")
        }

        this.picWidth = picWidth
        this.picHeight = picHeight

        if (!isProcessFrame(scopeRect)) {
            return
        }

        val message = Message.obtain(mDetectionHandler)
        message.obj = imgData
        message.arg1 = 1
        message.arg2 = rotationAngle
        message.sendToTarget()
    }

    fun setBankOcrConfig(timeout: Long) {
        MyLog.dTag(TAG, "BankOcrConfig--->timeout:$timeout")
        // Milliseconds become whole seconds: 2500 gives 2. Values of 999 or less are ignored.
        if (timeout > 999) {
            val timeTemp = (timeout / 1000).toInt()
            ocrHelper.bankCardDetector.setConfig(timeTemp)
        }
    }

    /**
     * 要先调用setOcrConfig,再调用startDet
     * @param idcardOcrConfig OCR配置
     */
    fun setOcrConfig(idcardOcrConfig: IdcardOcrConfig) {
        this.idcardOcrConfig = idcardOcrConfig
        MyLog.dTag(TAG, "idcardOcrConfig--->$idcardOcrConfig")
        // Applied at once on the calling thread.
        ocrHelper.applyConfig(idcardOcrConfig)
    }

    /**
     * 开始OCR识别
     *
     * @param type
     */
    fun startDet(type: Type) {
        startDet(type, -1)
    }

    fun startDet(type: Type, timeout: Long = -1) {
        // Ignored unless init succeeded, no session runs and the activity is not destroyed.
        if (!isInitSuccess || !isStop || isDestory) {
            return
        }
        MyLog.dTag(TAG, "startDet---> type:$type  timeout:$timeout")
        isStop = false
        curType = type
        // For example, 1500 is kept. In the posted block it becomes setConfig(1) for bank cards,
        // or outTime(1500) for ID cards.
        detTimeOut = if (timeout <= 999) -1 else timeout
        mDetectionHandler.post {
            if (type == Type.BANK_CARD) {
                if (detTimeOut > 0) {
                    val timeTemp = (detTimeOut / 1000).toInt()
                    ocrHelper.bankCardDetector.setConfig(timeTemp)
                }
                ocrHelper.startBankCardDetection()
            } else {
                if (detTimeOut > 0) {
                    // Copies the stored config with the new timeout, or builds a fresh one if none
                    // was set.
                    val config = idcardOcrConfig?.newBuilder()?.outTime(detTimeOut)?.build() ?: IdcardOcrConfig.Builder().outTime(detTimeOut).build()
                    setOcrConfig(config)
                }
                ocrHelper.startIdCardDetection(curType.value)
            }
        }
        startDetTime = SystemClock.elapsedRealtime()
        // The gate opens only after the start runnable is posted, so the first frame queues behind
        // it on the same looper.
        isProcess = true
    }

    fun stopDet() {
        // Repeated calls do nothing until startDet runs again.
        if (isStop) {
            return
        }

        isStop = true

        if (isDestory) {
            return
        }
        // The detector is picked by curType on the detection thread, after any frame already
        // queued.
        mDetectionHandler.post {
            if (curType != Type.BANK_CARD) {
                ocrHelper.stopIdCardDetection()
            } else {
                ocrHelper.stopBankCardDetection()
            }
        }
    }

    /**
     * value is the int handed to OcrManager for detection and restart.
     */
    enum class Type constructor(val value: Int) {
        ID_CARD_FRONT(1),
        ID_CARD_BACK(2),
        BANK_CARD(3),
    }

    enum class Status {
        // 成功
        SUCCESS,
        //初始化失败
        INIT_FAIL,
        //超时
        TIME_OUT,
        //图片不合法(格式错误或者框与图片不符)
        IMG_DATA_ERROR
    }

    enum class ProcessingStatus {
        //当前正在处理中
        PROCESSING,
        //距离太远
        CARD_TOO_FAR,
        //超出边界
        EXCEED_THE_BORDER,
        //角度倾斜严重
        SLOPE_TOO_SERIOUS
    }

    /**
     * Calls made through the internal wrapper arrive on the main thread. onProcessingState has an
     * empty default, so implementers may omit it.
     */
    interface CallBack {
        fun ocrDetStatusChange(status: Status, bitmap: Bitmap?, data: String?, pos: Rect?)

        fun onProcessingState(status: ProcessingStatus) {

        }
    }
}
