/*
 * Runs a front-camera face liveness check: the user first faces the screen, then performs a queue
 * of face actions, and the outcome is posted as an event before the screen closes. Camera frames
 * arrive in onPreviewFrame, but a frame is copied to the background detection thread only when
 * message 111 has set isProcessFrame, so one frame is in flight at a time. The detection thread
 * runs FaceLivenessHelper on that frame and then either asks for another frame after a delay or
 * acts on the result. Prompts, the countdown, hint text and failure results all travel as mHandler
 * messages to the main thread. The first accepted frame also goes to CombinationProcessHelper for
 * server checks, and the final result waits for that helper when it is needed. onCreate sets
 * things up in this order: permissions, views, request checks and SDK init, sound, the detection
 * thread, then the start step.
 */
package com.pelnerex.ai.finance.livingbody

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import com.pelnerex.ai.commonlib.api.ApiManager
import com.pelnerex.ai.commonlib.net.OkHttpUtils
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.ai.commonlib.utils.ScreenUtils
import com.pelnerex.ai.commonlib.utils.log.MsLog
import com.pelnerex.ai.commonlib.view.LoadingDialog
import com.pelnerex.ai.finance.livingbody.FaceLivenessHelper.FaceDetectionResult
import com.pelnerex.ai.finance.livingbody.camera.CameraHelper
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.pelnerex.ai.finance.livingbody.net.CombinationProcessHelper
import com.pelnerex.ai.finance.livingbody.net.ResponseStatus
import com.pelnerex.ai.finance.livingbody.util.BitmapUtils
import com.pelnerex.ai.finance.livingbody.util.LivingBodyEventManager
import com.pelnerex.ai.finance.livingbody.view.FaceDetectionView
import com.pelnerex.ai.finance.livingbody.view.LivingBodyGuideView
import com.pelnerex.ai.finance.livingbody.view.LivingBodySurfaceView
import com.pelnerex.ai.live.action.LiveResult
import pl.droidsonroids.gif.GifImageView
import java.io.File
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.math.max
import kotlin.math.min

/**
 * Implementing MsPreviewCallBack lets CameraHelper deliver preview frames to onPreviewFrame and
 * camera failures to cameraException.
 */
class LivingBodyActivity : AppCompatActivity(), CameraHelper.MsPreviewCallBack {

    companion object {

        const val TAG = "LivingBodyActivity"
        const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"

        const val EXTRA_KEY_RESULT = "extra_key_result"
        const val ACTION = "com.pelnerex.ai.finance.livingbody.Detection"

        /**
         * Below API 23, permissions are granted at install time, so the check returns true. Apps
         * that target 23 or higher compare Context.checkSelfPermission with 0, which is
         * PERMISSION_GRANTED. Apps with an older target go through PermissionChecker instead.
         */
        private fun selfPermissionGranted(context: Context, permission: String): Boolean {
            if (Build.VERSION.SDK_INT < 23) return true
            return if (context.applicationInfo.targetSdkVersion >= 23) {
                context.checkSelfPermission(permission) == 0
            } else {
                PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Packs the request model and order number into the intent. A context that is not an
         * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. If all three permissions are
         * granted, the screen starts directly; otherwise the permission list and the intent are
         * handed to PermissionActivity.start.
         */
        fun open(context: Context, requestModel: FaceLivingRequestModel, orderNum: String?) {
            val intent = Intent(context, LivingBodyActivity::class.java)
            intent.putExtra("requestModel", requestModel)
            intent.putExtra("orderNum", orderNum)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val permissions = listOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", READ_EXTERNAL_STORAGE)
            if (permissions.all { selfPermissionGranted(context, it) }) {
                context.startActivity(intent)
            } else {
                PermissionActivity.start(context, ArrayList(permissions), intent)
            }
        }
    }

    /**
     * Each step has a prompt sound, a tip text, an optional GIF and the actionCode passed to
     * faceMotionDetection as the motion to detect. FRONT_LENS has no GIF, so playSound leaves the
     * GIF view unchanged for it.
     */
    enum class ActionType(val soundResId: Int, val tip: String, val gifResId: Int?, val actionCode: Int) {
        FRONT_LENS(R.raw.ms_live_front_lens, "请正对屏幕，保持人脸在框内", null, 5),
        ACTION_BLINK(R.raw.ms_live_blink, "请眨下眼睛", R.drawable.ms_live_blink, 1),
        ACTION_SHAKE_HEAD(R.raw.ms_live_shake_head, "请摇摇头", R.drawable.ms_live_shake_head, 2),
        ACTION_NOD(R.raw.ms_live_turn_down, "请上下点头", R.drawable.ms_live_head_down, 3),
        OPEN_MOUTH(R.raw.ms_live_open_mouth, "请张张嘴", R.drawable.ms_live_open_mouth, 4)
    }

    private var combinationProcessHelper: CombinationProcessHelper? = null
    /**
     * Stream id returned by the last SoundPool.play call, kept so the prompt can be stopped when
     * muting, replaying or releasing.
     */
    private var curPlaySteamId = 0
    /**
     * Set by the start step once any guide has closed. startDetect needs this flag, plus either a
     * loaded front-lens sound or muted sound, before it posts the first prompt.
     */
    private var isCanStart = false
    /**
     * Written on the detection thread. It stays false until the first accepted frame, and while it
     * is false the 10-second no-face timeout applies.
     */
    @Volatile
    private var isFaceDetectionOver = false
    /**
     * Set when all actions are done but the server helper is still running, so the helper's
     * completion listener knows to call detectionOver.
     */
    private var isLivingDetectOver = false
    private var isLoadingSoundOver = false
    /**
     * Frame gate: message 111 sets it on the main thread, and onPreviewFrame clears it before
     * forwarding a single frame.
     */
    private var isProcessFrame = false
    private var mCameraHelper: CameraHelper? = null
    private var mDetectionHandler: Handler? = null
    private var mSoundIds: Map<ActionType, Int>? = null
    private var mSoundPlayer: SoundPool? = null
    private var mTimeRotateAnimation: Animation? = null
    private var orderNum: String? = null
    private var requestModel: FaceLivingRequestModel? = null
    /**
     * Counts frames classified as SCREEN_REMAKE. setResultAndFinish reads the count to decide
     * whether to report code 1004.
     */
    private var screenRemarkCount = 0
    /**
     * Set 1000 ms into the future to match the delayed first 111 message, so the timeout counts
     * from when frames actually begin.
     */
    private var startFaceDetectionTime: Long = 0
    /**
     * Output image path. On success it is replaced by a copy of the first captured frame.
     */
    private var imgPath: String = ""
    // 主线程消息：99 动作提示中，110 播放动作提示，111 处理下一帧，112 全部动作完成，115 切换检测模式，
    // 500 检测失败，502 倒计时，503 显示提示文字，504 隐藏提示文字
    private val mHandler = NoLeakHandler(WeakReference(this))
    private var isShowSound: Boolean = true
    private val mFaceLivenessHelper: FaceLivenessHelper = FaceLivenessHelper()
    /**
     * Remaining action queue. Each accepted action removes the head and makes it curActionType.
     */
    private var allAction: MutableList<ActionType> = ArrayList()
    private val detectionThread: HandlerThread = HandlerThread("detectionThread")
    private var curActionType: ActionType = ActionType.FRONT_LENS
    /**
     * When true, the next frame first calls startFaceMotionDetection. Every final (non-processing)
     * result sets it again, so each attempt starts a fresh detection session.
     */
    private var isNeedReStartFaceMotionDetection: Boolean = true
    private val imgDir: String = MsFileUtils.getImgFolder() + File.separator
    /**
     * Saved frame files paired with their tip text, in capture order. Entry 0 is the front-lens
     * frame, which becomes the result image on success.
     */
    private val imgAllTempFile: MutableList<Pair<File, String>> = mutableListOf()
    /**
     * Minimum spacing in ms between processed frames. It is given to the SDK at init and used as
     * the retry delay for PROCESSING.
     */
    private val minProcessFrameInterval = 60

    /**
     * Driven by message 502. A null obj starts a new countdown: it shows the timer, starts the
     * spin animation and begins at 10. Otherwise it takes the previous value minus one; for
     * example, obj 3 shows "2s" and schedules 2 one second later, while obj 1 reaches 0 and fails
     * with "1006". It returns early while message 112 is pending, so a finished run cannot time
     * out.
     */
    private fun countDown(any: Any?) {
        if (mHandler.hasMessages(112)) {
            return
        }

        if (any == null) {
            findViewById<FrameLayout>(R.id.lLayoutTime).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgTime).startAnimation(mTimeRotateAnimation)
        }
        val time = any?.let { it as Int - 1 } ?: 10
        findViewById<TextView>(R.id.txtTime).text = "${time}s"
        if (time > 0) {
            val message = Message.obtain()
            message.obj = time
            message.what = 502
            mHandler.sendMessageDelayed(message, 1000L)
        } else {
            // Clears every pending prompt, frame request and hint before finishing, so nothing
            // fires after the timeout.
            mHandler.removeCallbacksAndMessages(null)
            setResultAndFinish(LivingBodyResponse("1006", getString(R.string.ms_live_error_msg_time_out_fail)))
        }
    }

    /**
     * Accepts the current action on the detection thread, saves its frame and advances the queue.
     * While message 99 is pending (the first 200 ms after a prompt starts), a success is ignored
     * and only a new frame is requested.
     */
    @WorkerThread
    private fun detectionMotionSuccess(bitmap: Bitmap) {
        if (mHandler.hasMessages(99)) {
            mHandler.sendEmptyMessage(111)
            return
        }
        var imgPath = ""

        // Every ActionType reaches this branch, so each accepted frame is saved under imgDir with
        // a name made from logFileName and the tip. If the save fails, the action is not advanced
        // and another frame is requested.
        when (curActionType) {
            ActionType.FRONT_LENS,
            ActionType.ACTION_BLINK,
            ActionType.ACTION_SHAKE_HEAD,
            ActionType.ACTION_NOD,
            ActionType.OPEN_MOUTH -> {
                imgPath = "$imgDir${requestModel?.logFileName}_${curActionType.tip}.jpg"
                if (!BitmapUtils.saveBitmap(bitmap, imgPath)) {
                    MsLog.e(TAG, "人脸检测图片保存失败")
                    mHandler.sendEmptyMessage(111)
                    return
                }
                imgAllTempFile.add(Pair(File(imgPath), curActionType.tip))
            }
        }

        // Runs only for the first accepted frame: it switches the overlay mode through 115 and
        // starts server processing on that saved image.
        if (!isFaceDetectionOver) {
            isFaceDetectionOver = true
            Message.obtain(mHandler, 115).sendToTarget()
            combinationProcessHelper?.process(imgPath)
        }

        // Pops the next action, plays its prompt, requests a frame, and restarts the countdown at
        // 10 by replacing any pending 502 with one whose obj is null. With an empty queue, all
        // messages are cleared and 112 completes the run.
        if (allAction.isNotEmpty()) {
            curActionType = allAction.removeAt(0)
            Message.obtain(mHandler, 110).sendToTarget()
            mHandler.sendEmptyMessage(111)
            mHandler.removeMessages(502)
            Message.obtain(mHandler, 502).sendToTarget()
        } else {
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendEmptyMessage(112)
        }

    }

    /**
     * Starts from a success response "1000". When server capability is on, it fills the response
     * from CombinationProcessHelper and overrides the code from its status.
     */
    private fun detectionOver() {
        val responseModel = LivingBodyResponse("1000", "检测成功")
        if (requestModel!!.serverCapabilityType >= 1) {
            combinationProcessHelper!!.fillResponse(responseModel)

            if (!combinationProcessHelper!!.responseRegion.isFaceCompareSuccess) {

                if (combinationProcessHelper!!.responseRegion.status.code == ResponseStatus.CUSTOMER_SERIAL_NET_ERROR.code) {
                    responseModel.code = "1012"
                    responseModel.message = "网络异常"
                } else if (combinationProcessHelper!!.responseRegion.status.code <= ResponseStatus.COMBINATION_PROCESS_SERVER_ERROR.code) {
                    MsLog.e(TAG, "活体检测失败：" + "code：" + combinationProcessHelper!!.responseRegion.status.code + "," + combinationProcessHelper!!.responseRegion.toString())
                    responseModel.code = "1009"
                    responseModel.message = "后置人脸能力异常"
                } else {
                    responseModel.code = "1007"
                    responseModel.message = "人脸比对失败"
                }

            } else {

                // Returns immediately, so a remake result takes precedence over any police-check
                // outcome.
                if (combinationProcessHelper!!.isNeedDoAntiRemake() && combinationProcessHelper!!.responseRegion.isRemake) {
                    responseModel.code = "1008"
                    responseModel.message = "人像检测失败"
                    setResultAndFinish(responseModel)
                    return
                }

                if (combinationProcessHelper!!.isNeedDoPolicCheck() && !combinationProcessHelper!!.responseRegion.isPoliceCheckSuccess) {
                    if (combinationProcessHelper!!.responseRegion.status.code == ResponseStatus.POLICE_CHECK_NET_ERROR.code) {
                        responseModel.code = "1012"
                        responseModel.message = "网络异常"
                    } else if (combinationProcessHelper!!.responseRegion.status.code == ResponseStatus.POLICE_CHECK_SERVER_ERROR.code) {
                        responseModel.code = "1011"
                        responseModel.message = "公安网纹能力异常"
                    } else {
                        responseModel.code = "1010"
                        responseModel.message = "公安网纹比对失败"
                    }
                }

            }
        }

        setResultAndFinish(responseModel)
    }

    /**
     * A non-empty actionQueue from the request is used as given and in order. "BLINK", "SHAKE",
     * "NOD" and "MOUTH" map to actions, and any other string is skipped. Otherwise three actions
     * are chosen at random.
     */
    private fun generateRandomAction() {

        val actionQueueStr = requestModel?.actionQueue
        actionQueueStr?.let {
            if (it.isNotEmpty()) {
                for (item in it) {
                    run {
                        if ("BLINK" == item) {
                            allAction.add(ActionType.ACTION_BLINK)
                        } else if ("SHAKE" == item) {
                            allAction.add(ActionType.ACTION_SHAKE_HEAD)
                        } else if ("NOD" == item) {
                            allAction.add(ActionType.ACTION_NOD)
                        } else if ("MOUTH" == item) {
                            allAction.add(ActionType.OPEN_MOUTH)
                        }
                    }
                }
                return
            }
        }

        //张嘴、眨眼，再随机选点头或摇头其一，三个动作按随机顺序排列
        val random = Random()
        val leachAction = mutableListOf(ActionType.OPEN_MOUTH, ActionType.ACTION_BLINK)
        // Picks nod or shake with equal chance. The loop then removes a random remaining element
        // three times, which builds a random order; for example, draws 1, 0, 0 give blink, then
        // mouth, then the head action.
        if (random.nextInt(2) == 1) leachAction.add(ActionType.ACTION_NOD) else leachAction.add(ActionType.ACTION_SHAKE_HEAD)

        (0 until 3).forEach {
            allAction.add(leachAction.removeAt(random.nextInt(leachAction.size)))

        }

        // Reached only on the random path, because an explicit queue returns earlier. An empty
        // queue makes the front-lens success go straight to completion.
        requestModel?.let { requestModel ->
            if (requestModel.isOnlyFace()) {
                allAction.clear()
            }
        }
    }

    /**
     * With no preview size yet, it requests another frame and returns null, and the caller then
     * does nothing with this frame. The face length bounds come from the preview: for 640x480,
     * min(480, 640) - 8 = 472 and max(480, 640) - 20 = 620.
     */
    @WorkerThread
    private fun getDetectionResult(bs: ByteArray): LiveResult? {
        if (mCameraHelper?.previewSize == null) {
            mHandler.sendEmptyMessage(111)
            return null
        }
        val width = mCameraHelper!!.previewSize!!.width
        val height = mCameraHelper!!.previewSize!!.height

        val minFaceLen = min(height, width) - 8
        val maxFaceLen = max(height, width) - 20

        SystemClock.elapsedRealtime()
        val result = mFaceLivenessHelper.faceMotionDetection(bs, width, height,
                mCameraHelper!!.cameraOrientation, 4, 10, minFaceLen, maxFaceLen, curActionType.actionCode)
        return result
    }

    /**
     * Maps a final SDK result to an action. SUCCESS and SCREEN_REMAKE both accept the action, and
     * the remake case also bumps the counter. Position problems show a hint and keep scanning.
     * UNQUALIFIED and TIME_OUT replay the prompt and continue. The error cases post 500 and
     * request no further frames.
     */
    @WorkerThread
    private fun handleDetectionResult(result: FaceDetectionResult, detectionResult: LiveResult) {
        MsLog.i(TAG, "frameDetect:${result.name}")
        when (result) {
            FaceDetectionResult.SUCCESS -> {
                detectionMotionSuccess(detectionResult.faceBitmap)
            }
            FaceDetectionResult.SCREEN_REMAKE -> {
                MsLog.e(TAG, "屏幕翻拍")
                screenRemarkCount++
                detectionMotionSuccess(detectionResult.faceBitmap)
            }
            FaceDetectionResult.FACE_OUT_BOX -> {
                MsLog.e(TAG, "人脸出框")
                val message = Message.obtain(mHandler, 503)
                message.obj = "请人脸在框内"
                message.sendToTarget()
                // Each hint schedules its own hide 2 s later, and 111 keeps frames flowing while
                // the hint is shown.
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
            }
            FaceDetectionResult.FACE_TOO_FAR -> {
                MsLog.e(TAG, "人脸太远")
                val message = Message.obtain(mHandler, 503)
                message.obj = "太远请靠近"
                message.sendToTarget()
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
            }
            FaceDetectionResult.FACE_TOO_NEAR -> {
                MsLog.e(TAG, "人脸太近")
                val message = Message.obtain(mHandler, 503)
                message.obj = "太近请远离"
                message.sendToTarget()
                mHandler.sendEmptyMessageDelayed(504, 2000)
                mHandler.sendEmptyMessage(111)
            }
            FaceDetectionResult.UNQUALIFIED, FaceDetectionResult.TIME_OUT -> {
                MsLog.e(TAG, "算法库检测超时")
                Message.obtain(mHandler, 110).sendToTarget()
                mHandler.sendEmptyMessage(111)
            }
            FaceDetectionResult.ERROR_NO_INIT -> {
                MsLog.e(TAG, "SDK未初始化")
                val message = Message.obtain(mHandler, 500)
                message.obj = Pair("1001", getString(R.string.ms_live_error_msg_sdk_init_fail))
                message.sendToTarget()
            }
            FaceDetectionResult.FACE_DISAPPEAR -> {
                MsLog.e(TAG, "人脸消失")
                val message = Message.obtain(mHandler, 500)
                message.obj = Pair("1005", getString(R.string.ms_live_error_msg_face_disappear_error))
                message.sendToTarget()
            }
            FaceDetectionResult.ERROR_IMG_DATA_LENGTH,
            FaceDetectionResult.ERROR_IMG_DATA_NONE,
            FaceDetectionResult.ERROR_FACE_BOX_OUT_IMG_DATA,
            FaceDetectionResult.ERROR_IMG_DATA_SMALL -> {
                MsLog.e(TAG, "图像数据异常")
                val message = Message.obtain(mHandler, 500)
                message.obj = Pair("1003", getString(R.string.ms_live_error_msg_face_img_data_error))
                message.sendToTarget()
            }
            else -> {
                mHandler.sendEmptyMessage(111)
            }
        }
    }

    /**
     * Dispatches mHandler messages on the main thread, using the codes listed beside mHandler.
     * Message 99 has no case here; it is used only as a timer whose presence is checked with
     * hasMessages.
     */
    internal fun handleMessage(msg: Message) {
        when(msg.what) {
            500 -> {
                // Only a Pair carries a result code and message to finish with; any other obj is
                // just logged.
                if (msg.obj is Pair<*,*>) {
                    val obj = msg.obj as Pair<*,*>
                    setResultAndFinish(LivingBodyResponse(obj.first.toString(), obj.second.toString()))
                }
                MsLog.e(TAG, "人脸检测失败-------------------->${msg.obj}.first.toString()")
            }
            502 -> countDown(msg.obj)
            110 -> playSound(curActionType)
            112 -> {
                // With no server capability, the run finishes at once. Otherwise it finishes if
                // the helper is already complete. If not, it shows a loading dialog and sets
                // isLivingDetectOver so the helper's completion listener finishes later.
                if (requestModel!!.serverCapabilityType <= 0) {
                    detectionOver()
                } else if (combinationProcessHelper!!.isCompleted) {
                    detectionOver()
                } else {
                    isLivingDetectOver = true
                    LoadingDialog.getInstance().showDialog(this, "验证中...", false)
                }
            }
            111 -> isProcessFrame = true
            115 -> findViewById<FaceDetectionView>(R.id.faceDetectionView).switchMode()
            503 -> findViewById<FaceDetectionView>(R.id.faceDetectionView).showTipText(msg.obj.toString())
            504 -> findViewById<FaceDetectionView>(R.id.faceDetectionView).hideTipText()
        }
    }

    /**
     * Checks camera, write storage and read storage in that order. The first missing permission
     * finishes the screen with "1099" and its own message.
     */
    private fun hasPermission(): Boolean {
        if (!selfPermissionGranted(this, "android.permission.CAMERA")) {
            setResultAndFinish(LivingBodyResponse("1099", getString(R.string.ms_live_error_msg_permission_camera_fail)))
            return false
        }

        if (!selfPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            setResultAndFinish(LivingBodyResponse("1099", getString(R.string.ms_live_error_msg_write_external_storage_fail)))
            return false
        }

        if (!selfPermissionGranted(this, READ_EXTERNAL_STORAGE)) {
            setResultAndFinish(LivingBodyResponse("1099", getString(R.string.ms_live_error_msg_read_external_storage_fail)))
            return false
        }
        return true
    }

    /**
     * Each message on the background looper carries one copied preview frame. Because
     * onPreviewFrame forwards only after 111, these messages do not pile up.
     */
    private fun initDetectionHandler() {
        detectionThread.start()
        mDetectionHandler = object : Handler(detectionThread.looper) {
            override fun handleMessage(msg: Message) {
                if (isFinishing) {
                    return
                }

                var captureTime = SystemClock.elapsedRealtime()
                val bs = msg.obj as ByteArray
                if (isNeedReStartFaceMotionDetection) {
                    mFaceLivenessHelper.startFaceMotionDetection()
                    isNeedReStartFaceMotionDetection = false
                }

                captureTime = SystemClock.elapsedRealtime()
                val result = getDetectionResult(bs)

                if (result != null) {

                    val detectTime = SystemClock.elapsedRealtime() - captureTime

                    val detectionResult = mFaceLivenessHelper.parseFaceDetResult(result)

                    // Before the first accepted frame, any non-success result arriving more than
                    // 10 s after startFaceDetectionTime fails with "1002". That is about 11 s
                    // after the start step runs.
                    if (!isFaceDetectionOver && detectionResult != FaceDetectionResult.SUCCESS) {
                        if (SystemClock.elapsedRealtime() - startFaceDetectionTime > 10000) {
                            val message = Message.obtain(mHandler, 500)
                            message.obj = Pair<String, String>("1002", getString(R.string.ms_live_error_msg_face_detect_fail))
                            message.sendToTarget()
                            return
                        }
                    }

                    // PROCESSING results mean the SDK wants more frames. The next one is requested
                    // after 60 ms, or 200 ms when slow, minus the time this detection took, with a
                    // floor of 0. For example, a 45 ms detection waits 15 ms, and an 80 ms
                    // detection waits 0.
                    if (detectionResult == FaceDetectionResult.PROCESSING || detectionResult == FaceDetectionResult.PROCESSING_SLOW) {
                        val t = if (detectionResult == FaceDetectionResult.PROCESSING_SLOW) {
                            200L
                        } else {
                            minProcessFrameInterval.toLong()
                        }

                        mHandler.sendEmptyMessageDelayed(111, (t - detectTime).coerceAtLeast(0))
                    } else {
                        isNeedReStartFaceMotionDetection = true
                        handleDetectionResult(detectionResult, result)
                    }
                }

            }
        }

    }

    /**
     * Skipped when voice is off. The load listener starts detection only once the FRONT_LENS
     * sample has loaded with status 0 while still on the front-lens step.
     */
    private fun initSound() {
        if (!isShowSound) return

        mSoundPlayer = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
        mSoundPlayer?.setOnLoadCompleteListener { _, sampleId, status ->

            if (status == 0 && mSoundIds!![ActionType.FRONT_LENS] == sampleId && curActionType == ActionType.FRONT_LENS) {
                isLoadingSoundOver = true
                startDetect()
            }

        }
        // Loads every action's sound and stores the returned sample ids by ActionType, for use by
        // playSound.
        mSoundIds = ActionType.values().map { Pair(it, mSoundPlayer!!.load(this, it.soundResId, 1)) }.toMap()
    }

    /**
     * Prepares the camera, file paths, server helper and SDK, then builds the action queue. Any
     * failed check finishes the screen with "1001" and returns false, so onCreate stops.
     */
    private fun initVar(): Boolean {
        val surfaceView = findViewById<LivingBodySurfaceView>(R.id.surfaceView)
        mCameraHelper = CameraHelper(this, surfaceView)
        mCameraHelper!!.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
        mCameraHelper!!.setPreviewCallback(this)

        val requestModel = requestModel!!

        // A blank imgPath in the request falls back to a fixed temp file in imgDir. The parent
        // folder is created when it is missing or is not a directory.
        imgPath = if (requestModel.imgPath.isNullOrBlank()) imgDir + "FACE_LIVING_BODY_Temp.jpg" else requestModel.imgPath
        val fileImgFile = File(imgPath).parentFile
        if (!fileImgFile.exists()) {
            fileImgFile.mkdirs()
        } else {
            if (!fileImgFile.isDirectory) {
                fileImgFile.mkdirs()
            }
        }

        val imgDir = File(imgDir)
        if (!imgDir.exists() || !imgDir.isDirectory) {
            imgDir.mkdirs()
        }

        if (!requestModel.isVoiceOn()) {
            findViewById<ImageView>(R.id.imgSpeaker).visibility = View.GONE
            isShowSound = false
        }

        combinationProcessHelper = CombinationProcessHelper(applicationContext, requestModel)

        // Server checks need an existing base face image file. The completion listener finishes
        // the run only if all actions are already done; otherwise message 112 later sees
        // isCompleted.
        if (requestModel.serverCapabilityType >= 1) {
            val baseFaceImg = requestModel.baseFaceImage
            if (TextUtils.isEmpty(baseFaceImg) || !File(baseFaceImg).exists()) {
                setResultAndFinish(LivingBodyResponse("1001", getString(R.string.ms_live_error_msg_sdk_check_params_fail)))
                return false
            }
            combinationProcessHelper!!.onCompleteListener = {
                if (isLivingDetectOver) {
                    LoadingDialog.getInstance().destory()
                    detectionOver()
                }
            }
        }

        // A police check needs both a name and an ID card number in the request.
        if (combinationProcessHelper!!.isNeedDoPolicCheck()) {
            if (TextUtils.isEmpty(requestModel.name) || TextUtils.isEmpty(requestModel.idcardNumber)) {
                setResultAndFinish(LivingBodyResponse("1001", getString(R.string.ms_live_error_msg_sdk_check_params_fail)))
                return false
            }
        }

        val livenessThresholdLevel = requestModel.getLivenessThresholdLevel()
        val ptScreenRemarkThreshold = requestModel.getScreenRemarkThreshold()

        val result = mFaceLivenessHelper.init(this, livenessThresholdLevel, ptScreenRemarkThreshold, minProcessFrameInterval, requestModel.isDetScreenRemark())

        if (!result) {
            MsLog.d(TAG, "初始化失败")
            setResultAndFinish(LivingBodyResponse("1001", getString(R.string.ms_live_error_msg_sdk_init_fail)))
            return false
        }

        generateRandomAction()

        return true
    }

    /**
     * Reads the intent extras and builds the UI. FLAG_SECURE, which blocks screenshots and screen
     * capture, and requestWindowFeature are applied before setContentView.
     */
    private fun initView() {
        requestModel = intent.getSerializableExtra("requestModel") as FaceLivingRequestModel
        orderNum = intent.getStringExtra("orderNum")

        if (!requestModel!!.isCanScreenshot()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.ms_live_living_body_activity)

        LivingBodyTheme.set(this)

        // The speaker button toggles sound. Muting stops the current prompt, and unmuting affects
        // only later prompts.
        findViewById<ImageView>(R.id.imgSpeaker).setOnClickListener {
            isShowSound = !isShowSound;
            if (!isShowSound) {
                mSoundPlayer?.stop(curPlaySteamId)
            }
            findViewById<ImageView>(R.id.imgSpeaker).setImageResource(if (isShowSound) R.mipmap.icon_speaker else R.mipmap.icon_mute)
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }

        // The camera surface is positioned to the overlay's hollow face rect, and the timer is
        // placed 45 dp below that rect.
        val hollowRect = findViewById<FaceDetectionView>(R.id.faceDetectionView).hollowRect
        findViewById<LivingBodySurfaceView>(R.id.surfaceView).positionRect = hollowRect
        val linearParams = findViewById<FrameLayout>(R.id.lLayoutTime).layoutParams as ViewGroup.MarginLayoutParams
        linearParams.topMargin = hollowRect.bottom.plus(ScreenUtils.dip2px(this, 45F)).toInt()

        mTimeRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.ms_live_time_rotate)
        mTimeRotateAnimation?.duration = 3000
        mTimeRotateAnimation?.interpolator = LinearInterpolator()
        mTimeRotateAnimation?.repeatCount = Animation.INFINITE
        mTimeRotateAnimation?.repeatMode = Animation.RESTART
    }

    /**
     * Posts 99 for 200 ms so that detectionMotionSuccess ignores successes right after a new
     * prompt. It updates the tip and GIF, stops any previous prompt and plays the new sound when
     * sound is on.
     */
    private fun playSound(type: ActionType) {
        mHandler.sendEmptyMessageDelayed(99, 200)
        findViewById<TextView>(R.id.txtTip).text = type.tip

        if (type.gifResId != null) {
            findViewById<GifImageView>(R.id.gifImageView).visibility = View.VISIBLE
            findViewById<GifImageView>(R.id.gifImageView).setImageResource(type.gifResId)
        }

        mSoundPlayer?.stop(curPlaySteamId)
        if (isShowSound) {
            curPlaySteamId = mSoundPlayer!!.play(mSoundIds!![type] ?: 0, 1.0f, // left volume
                    1.0f, // right volume
                    0, // priority
                    0, // no loop
                    1f  //playback rate
            )
        }

    }

    /**
     * Tears down the handlers, the SDK, the detection thread and SoundPool. setResultAndFinish
     * schedules it on the detection thread.
     */
    private fun release() {
        MsLog.d(TAG, "release()")
        mHandler.removeCallbacksAndMessages(null)
        mFaceLivenessHelper.unInit();
        mDetectionHandler?.removeCallbacksAndMessages(null)
        detectionThread.quit()
        mSoundPlayer?.stop(curPlaySteamId)
        mSoundPlayer?.release()
    }

    /**
     * Builds the final result, uploads the saved frames, posts the result event and closes the
     * screen. When screen-remake detection is on, the result is replaced by "1004" if the queue
     * has exactly one action and at least one remake frame, or if there is more than one remake
     * frame for any queue. For example, a 2-action queue with one remake frame keeps its result.
     */
    private fun setResultAndFinish(responseModel: LivingBodyResponse) {
        @Suppress("NAME_SHADOWING")
        var responseModel = responseModel
        combinationProcessHelper?.release()
        requestModel?.let {
            if (it.isDetScreenRemark()) {
                MsLog.d(TAG, "screenRemarkCount:$screenRemarkCount")
                val actionQueueStr = requestModel?.actionQueue
                var isRemark = false

                actionQueueStr?.let {
                    if (it.isNotEmpty() && it.size == 1 && screenRemarkCount > 0) {
                        isRemark = true
                    }
                }

                if (screenRemarkCount > 1) {
                    isRemark = true
                }

                MsLog.d(TAG, "isRemark:$isRemark")

                if (isRemark) {
                    responseModel = LivingBodyResponse("1004", getString(R.string.ms_live_error_msg_face_screen_remark))
                }
            }
        }

        val bundle = Bundle()

        // Deletes the old output file first, because File.copyTo does not overwrite an existing
        // target. On success, the front-lens frame is then copied there and its path is set in the
        // response data.
        File(imgPath).delete()
        curActionType.actionCode
        if (responseModel.code == "1000") {
            val imgFile = imgAllTempFile[0].first
            imgFile.copyTo(File(imgPath))
            responseModel.data.imgPath = imgPath
        }

        // Uploads every saved frame. A file is deleted only after its own upload succeeds, so
        // frames whose upload fails stay on disk.
        uploadLivingActionImg()

        bundle.putSerializable(EXTRA_KEY_RESULT, responseModel)

        LivingBodyEventManager.postEvent(this, ACTION, bundle)

        MsLog.i(TAG, "setResultAndFinish(),code:${responseModel.code},message:${responseModel.message},imgPath:${responseModel.data?.imgPath}")

        finish()

        // Release runs on the detection thread 200 ms after finish. If onCreate stopped before the
        // thread was created, release is not scheduled here.
        if (mDetectionHandler != null) {
            mDetectionHandler!!.postDelayed({ release() }, 200L)
        }
    }

    /**
     * Called both from the start step and from the sound-load listener; whichever call comes
     * second meets both conditions and posts the first prompt. With sound off, isCanStart alone is
     * enough.
     */
    private fun startDetect() {
        if (isCanStart && (isLoadingSoundOver || !isShowSound)) {
            Message.obtain(mHandler, 110).sendToTarget()
        }
    }

    /**
     * The first frame is requested 1 s later, and the start time is offset by the same amount so
     * the timeout matches.
     */
    private fun startFaceDetection() {
        mHandler.sendEmptyMessageDelayed(111, 1000)
        startFaceDetectionTime = SystemClock.elapsedRealtime() + 1000
    }

    /**
     * Each upload sends one saved frame under the "file" key. The callback logs the result
     * together with the action tip.
     */
    private fun uploadLivingActionImg() {
        for (pair in imgAllTempFile) {
            MsLog.i(TAG, "图片信息 上传动作帧图片," + pair.first.name)
            ApiManager.upload(this, hashMapOf(Pair("file", pair.first)), object : OkHttpUtils.BaseCallback<String>() {
                override fun onSuccess(t: String?) {
                    MsLog.i(TAG, "动作帧上传成功,${pair.second},$t")
                    pair.first.delete()
                }

                override fun onFailure(e: Exception?) {
                    MsLog.e(TAG, "动作帧上传失败,${pair.second},${e?.message}")
                }

            })

        }
    }

    override fun cameraException() {
        MsLog.e(TAG, "cameraException--------->摄像头权限未取得")
        setResultAndFinish(LivingBodyResponse("1099", getString(R.string.ms_live_error_msg_permission_camera_fail)))
    }

    override fun onBackPressed() {
        setResultAndFinish(LivingBodyResponse("1100", getString(R.string.ms_live_error_user_cancel)))
    }

    /**
     * Each early return comes after the screen has already been finished with a result. The start
     * step runs when the guide view invokes it, or immediately when no guide is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!hasPermission()) {
            return
        }

        initView()
        if (!initVar()) {
            return
        }
        initSound()

        initDetectionHandler()
        val start: () -> Unit = {
            startFaceDetection()
            isCanStart = true
            startDetect()
        }
        if (requestModel?.isShowGuide() == true) {
            LivingBodyGuideView(this).show(start)
        } else {
            start.invoke()
        }

    }

    /**
     * Leaving the screen ends the check: it clears keep-screen-on, pending messages and the
     * animation. If the screen is not already finishing, it reports "1100" through onBackPressed.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mHandler.removeCallbacksAndMessages(null)
        mTimeRotateAnimation?.cancel()


        if (!isFinishing) {
            onBackPressed()
        }
    }

    /**
     * Forwards a frame only when the gate is open and the screen is not finishing. It copies the
     * bytes so the detection thread works on its own array rather than the camera's buffer.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (isProcessFrame && !isFinishing) {
            isProcessFrame = false
            mDetectionHandler?.sendMessage(Message.obtain().apply { obj = data.copyOf() })
        }
    }

    /**
     * Keeps the screen on and forces full brightness while the check is visible.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val params = window.attributes
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        window.attributes = params
    }

}
