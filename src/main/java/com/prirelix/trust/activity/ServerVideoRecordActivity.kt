/*
 * Runs a two-party video session screen on the AnyChat SDK. onCreate takes the SDK singleton and
 * configures it, reads intent flags to set up buttons, binds the remote SurfaceView, picks a front
 * camera, sizes the video window and opens the local camera and microphone. SDK callbacks then
 * drive the session: when a remote user enters, the clock starts, the controls hide and that
 * user's video and audio open; when that user leaves, a 5-second timer leaves the room, broadcasts
 * a "remoteVideo" intent and finishes. The callbacks share remoteUserId, callState and sdk, and
 * every ending path goes through leaveRoom, which nulls sdk.
 */
package com.prirelix.trust.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import liveauth.LiveAuthDialog
import liveauth.LiveAuthManager
import com.bairuitech.anychat.AnyChatBaseEvent
import com.bairuitech.anychat.AnyChatCoreSDK
import com.bairuitech.anychat.AnyChatRecordEvent
import com.prirelix.trust.R
import com.prirelix.trust.utlis.BaseMethod
import java.util.Timer
import java.util.TimerTask

/**
 * 远程双录界面。
 */
class ServerVideoRecordActivity : AppCompatActivity(), AnyChatBaseEvent, AnyChatRecordEvent {

    /**
     * 0 means no remote user is tracked. The join branch of OnAnyChatUserAtRoomMessage only
     * accepts a user while it is 0, and the leave branch resets it. initFromIntent runs before any
     * callback sets it, so the binding and open calls there use 0.
     */
    private var remoteUserId = 0 // 对方用户ID

    private val logTag = "远程双录"

    // ===== 定时器相关 =====
    private var recordSeconds = 0                 // 计时秒数
    /**
     * Set to 2051 in initSdk, then raised by 4 to 2055 in initFromIntent when isLocalRecord is
     * false, so initSdk must run first or the addition is overwritten. Passed as the flags
     * argument when recording is stopped.
     */
    private var recordFlags = 0
    private var callSeconds = 0                   // 通话计时秒数
    /**
     * Set to 1 on entering the room or when a remote user joins, and back to 0 on leave or link
     * close; the record button only acts while it is 1.
     */
    private var callState = 0                     // 0=未双录 1=已双录

    // ===== 本地/远端视频显示状态 =====
    private var localVideoReady = false
    private var remoteVideoReady = false

    private var cameraOpened = false
    private var remoteSpeaking = false

    // ===== 定时器 =====
    private var clockTimer: Timer? = null             // 计时器
    private var clockTask: TimerTask? = null
    /**
     * Created by initClockHandler in onCreate; each clockTask tick dereferences it with !!.
     */
    private var clockHandler: Handler? = null

    private var recordTimer: Timer? = null            // 服务器录制定时器

    private var sdk: AnyChatCoreSDK? = null
    private var connected = false

    private var isLocalRecord = false
    private var isCameraFlip = false

    private var isHomeBtnHidden = false
    /**
     * Holds the delayed teardown started when the remote user leaves; onDestroy cancels it so that
     * teardown does not run after the activity is destroyed.
     */
    private var leaveTimer: Timer? = null

    private val tickMessage = 1
    private val callTickMessage = 2

    private val checkInterval = 200
    /**
     * Passed as the user id when recording is stopped; the other calls pass -1 literally to
     * address the local user.
     */
    private val noUserId = -1

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so pollTask runs there.
     */
    private var uiHandler: Handler = Handler()

    // ============================================================
    // 生命周期
    // ============================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.server_record)

        // initSdk must come first: initFromIntent uses sdk and adds to the recordFlags value that
        // initSdk sets.
        initSdk()
        initFromIntent()
        initClockHandler()

        // Starts the 200 ms polling loop; pollTask keeps it going by re-posting itself.
        uiHandler.postDelayed(pollTask, checkInterval.toLong())
    }

    override fun onDestroy() {
        super.onDestroy()
        clockTimer?.cancel()
        leaveTimer?.cancel()
        // Runs after both timers are cancelled; if cancelSession or a timer has already called
        // leaveRoom, sdk is null and this call does nothing.
        leaveRoom()
    }

    // ============================================================
    // 视频画面状态轮询任务
    // ============================================================
    private val pollTask = object : Runnable {
        // Reads two state values of remoteUserId and maps each to a flag: a positive value sets
        // it, and zero or less clears a flag that was set. The first positive value also makes the
        // svr background transparent. If anything in the try block throws, for example once sdk is
        // null, the catch skips the re-post and polling stops.
        override fun run() {
            try {
                // 查询对方用户状态
                val videoCaptureId = sdk!!.QueryUserStateInt(remoteUserId, 9)
                val videoFmtId = sdk!!.QueryUserStateInt(remoteUserId, 10)
                if (videoCaptureId > 0) {
                    localVideoReady = true
                    findViewById<SurfaceView>(R.id.svr).setBackgroundColor(Color.TRANSPARENT)
                }
                if (videoFmtId > 0) remoteVideoReady = true
                // 已有画面但状态消失 -> 置为未就绪
                if (localVideoReady && videoCaptureId <= 0) localVideoReady = false
                if (remoteVideoReady && videoFmtId <= 0) remoteVideoReady = false

                getUiHandler().postDelayed(this, checkInterval.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ============================================================
    // 控件点击事件
    // ============================================================
    private val clickListener = View.OnClickListener { view -> handleClick(view) }

    /**
     * Dispatches on view id. Back and end both open the same confirm dialog, the record button
     * only stops recording, and the camera button switches capture devices.
     */
    private fun handleClick(view: View) {
        println("onClickListener")
        when (view.id) {
            R.id.bsRecording -> {
                // Stops server recording only while a call is active. It sends the stop request
                // with recordFlags, hides the title that shows the clock and drops recordTimer.
                if (callState == 1) {
                    callState = 0
                    sdk!!.StreamRecordCtrlEx(
                        noUserId, 0, recordFlags, 0,
                        "关闭服务器视频录制"
                    )
                    findViewById<TextView>(R.id.titleName).visibility = View.GONE
                    recordTimer?.cancel()
                    recordTimer = null
                }
            }
            R.id.btnBack -> {
                showCancelDialog()
            }
            R.id.ibCamrea -> {
                // 切换摄像头
                if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
                    // 由 CameraHelper 切换摄像头
                    AnyChatCoreSDK.mCameraHelper.SwitchCamera()
                } else {
                    // Returns without switching when sdk is null or no device list is returned.
                    // Otherwise it takes the first device whose name differs from the current one:
                    // with ["Front", "Back"] and "Front" current, index 1 is chosen. The local
                    // camera is closed before the switch and reopened after it.
                    val cameras = sdk?.EnumVideoCapture() ?: return
                    val current = sdk!!.GetCurVideoCapture()
                    for (i in cameras.indices) {
                        if (current != cameras[i]) {
                            // 对自己关闭摄像头
                            sdk!!.UserCameraControl(-1, 0)
                            cameraOpened = false
                            // 切换后重新打开
                            sdk!!.SelectVideoCapture(cameras[i])
                            sdk!!.UserCameraControl(-1, 1)
                            break
                        }
                    }
                }
            }
            R.id.sRECall -> {
                showCancelDialog()
            }
        }
    }

    /**
     * 隐藏返回按钮和结束按钮
     */
    private fun hideControls() {
        // Called through runOnUiThread from OnAnyChatUserAtRoomMessage, so the view changes run on
        // the main thread.
        findViewById<RelativeLayout>(R.id.btnBack).visibility = View.INVISIBLE
        findViewById<Button>(R.id.sRECall).visibility = View.INVISIBLE
    }

    // ============================================================
    // 取消/结束/退出相关
    // ============================================================
    private fun cancelSession(view: View) {
        // Leaves the room before broadcasting code 0 with the cancel message and releasing
        // LiveAuthManager, then finishes with RESULT_CANCELED.
        leaveRoom()
        val intent = Intent("remoteVideo")
        intent.putExtra("code", 0)
        intent.putExtra("msg", "用户已取消")
        sendBroadcast(intent)
        LiveAuthManager.getInstance().release()
        finishWithResult(RESULT_CANCELED)
    }

    /**
     * 以空文件路径返回结果并结束界面
     */
    private fun finishWithResult(resultCode: Int) {
        // Reuses the launching intent as the result and sets its filePath extra to "".
        val intent = getIntent()
        intent.putExtra("filePath", "")
        setResult(resultCode, intent)
        finish()
    }

    /**
     * 启动每秒一次的计时
     */
    private fun startClock() {
        // Reuses an existing Timer but always schedules a new task, first firing after 1 s and
        // then every 1 s. Each tick posts tickMessage, and clockHandler post-increments
        // recordSeconds, so the first tick shows getTimeShowStr(0) and the third shows
        // getTimeShowStr(2).
        if (clockTimer == null) {
            clockTimer = Timer()
        }
        clockTask = object : TimerTask() {
            override fun run() {
                clockHandler!!.sendEmptyMessage(tickMessage)
            }
        }
        clockTimer!!.schedule(clockTask!!, 1000, 1000)
    }

    /**
     * 延迟 100ms 显示本地/远程 SurfaceView
     */
    private fun showVideoViews() {
        // A one-off Handler on the calling thread receives message 1 after 100 ms and makes both
        // the local and remote surfaces visible.
        object : Handler() {
            @SuppressLint("HandlerLeak")
            override fun handleMessage(msg: Message) {
                findViewById<SurfaceView>(R.id.sv).visibility = View.VISIBLE
                findViewById<SurfaceView>(R.id.svr).visibility = View.VISIBLE
            }
        }.sendEmptyMessageDelayed(1, 100)
    }

    /**
     * 离开房间并登出
     */
    private fun leaveRoom() {
        // Nulling sdk makes repeated calls harmless: after cancelSession, the leave timer or link
        // close has run, the call from onDestroy skips the SDK.
        if (sdk != null) {
            sdk!!.LeaveRoom(-1)
            sdk!!.Logout()
        }
        sdk = null
    }

    // ============================================================
    // AnyChat 回调
    // ============================================================
    override fun OnAnyChatConnectMessage(isConnected: Boolean) {
        // Only records the state; nothing else here depends on it.
        connected = isConnected
        Log.e(logTag, "---------OnAnyChatConnectMessage是否连接成功----------$isConnected")
    }

    override fun OnAnyChatEnterRoomMessage(roomId: Int, errorCode: Int) {
        Log.e(
            logTag, "---------OnAnyChatEnterRoomMessage-------房间id：$roomId" +
                    "-------出错代码：$errorCode"
        )
        // 绑定远程视频显示
        val videoId = sdk!!.mVideoHelper.bindVideo(findViewById<SurfaceView>(R.id.svr).holder)
        sdk!!.mVideoHelper.SetVideoUser(videoId, remoteUserId)

        // 打开对方的视频和声音
        sdk!!.UserCameraControl(remoteUserId, 1)
        sdk!!.UserSpeakControl(remoteUserId, 1)
        callState = 1
    }

    override fun OnAnyChatLinkCloseMessage(reason: Int) {
        Log.e(logTag, "---------------OnAnyChatLinkCloseMessage------------连接被关闭的原因:$reason")
        // Ends the call state, leaves the room and broadcasts code 0 with a network failure
        // message, but does not finish the activity. Only reason 108 clears connected; other
        // reasons keep the value set by OnAnyChatConnectMessage.
        callState = 0
        leaveRoom()
        val intent = Intent("remoteVideo")
        intent.putExtra("code", 0) // 网络链接失败 code=0
        intent.putExtra("msg", "网络链接失败")
        sendBroadcast(intent)
        if (reason == 108) {
            connected = false
        }
    }

    override fun OnAnyChatLoginMessage(userId: Int, value: Int) {
        Log.e(logTag, "---------OnAnyChatLoginMessage----------用户 ID：$userId-------当： $value 为 0 时有效")
    }

    override fun OnAnyChatOnlineUserMessage(onlineCount: Int, roomId: Int) {
        Log.e(logTag, "---------OnAnyChatOnlineUserMessage-----在线用户数：$onlineCount----房间编号：$roomId")
    }

    override fun OnAnyChatUserAtRoomMessage(userId: Int, inRoom: Boolean) {
        Log.e(logTag, "---------OnAnyChatUserAtRoomMessage-----当前房间用户的 ID：$userId----是否进入房间：$inRoom")
        if (!inRoom) {
            // 对方离开房间 → 关闭其视频和声音，5 秒后结束会话
            if (userId == remoteUserId) {
                remoteUserId = 0
                callState = 0
                sdk!!.UserCameraControl(userId, 0)
                sdk!!.UserSpeakControl(userId, 0)
                remoteSpeaking = false
                // The task runs on the Timer's own thread after 5000 ms. It leaves the room,
                // broadcasts code 1 and finishes with RESULT_OK.
                leaveTimer = Timer()
                leaveTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        leaveRoom()

                        // 发送广播通知对方已离线
                        val intent = Intent("remoteVideo")
                        intent.putExtra("code", 1) // 对方离线，重新接通 code=1
                        intent.putExtra("msg", "")
                        sendBroadcast(intent)

                        finishWithResult(RESULT_OK) // -1
                    }
                }, 5000)
            }
        } else {
            // A join while a remote user is already tracked is ignored, so only the first user to
            // join is shown and startClock is not scheduled twice.
            if (this.remoteUserId != 0) {
                return
            }
            // 对方进入房间，开始计时
            startClock()
            runOnUiThread { hideControls() }
            // 绑定远程视频显示
            val videoId = sdk!!.mVideoHelper.bindVideo(findViewById<SurfaceView>(R.id.svr).holder)
            sdk!!.mVideoHelper.SetVideoUser(videoId, userId)
            sdk!!.UserCameraControl(userId, 1)
            sdk!!.UserSpeakControl(userId, 1)
            // Assigned only after the binding and open calls, which take userId directly.
            remoteUserId = userId
            callState = 1
        }
    }

    // ============================================================
    // 初始化方法
    // ============================================================

    /**
     * 读取 Intent 参数并初始化界面
     */
    private fun initFromIntent() {
        val intent = getIntent()
        // Each flag defaults to false when the extra is missing.
        isLocalRecord = intent.getBooleanExtra("isLocalRecord", false)
        isCameraFlip = intent.getBooleanExtra("isCameraFlip", false)
        isHomeBtnHidden = intent.getBooleanExtra("isHomeBtnHidden", false)


        // Adds 4 to the 2051 set in initSdk when local recording is off, giving 2055.
        if (!isLocalRecord) recordFlags += 4

        if (!isCameraFlip) {
            findViewById<RelativeLayout>(R.id.ibCamrea).visibility = View.INVISIBLE
        }
        if (isHomeBtnHidden) {
            findViewById<Button>(R.id.sRECall).visibility = View.INVISIBLE
        }

        callState = 0
        findViewById<RelativeLayout>(R.id.btnBack).visibility = View.INVISIBLE
        // 显示标题
        findViewById<TextView>(R.id.titleName).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleName).text = "正在为您接通中..."
        findViewById<RelativeLayout>(R.id.ibCamrea).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.ibCamrea).setOnClickListener(clickListener)
        findViewById<Button>(R.id.sRECall).setOnClickListener(clickListener)
        // 底部录制按钮
        findViewById<ImageButton>(R.id.bsRecording).setOnClickListener(clickListener)

        // Option 95 equal to 3 selects the CameraHelper path, here and again when the camera is
        // chosen below.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // 将 mCameraHelper 添加为本地 SurfaceView 的 Callback，让其管理采集回调
            findViewById<SurfaceView>(R.id.sv).holder.addCallback(AnyChatCoreSDK.mCameraHelper)
        }

        // 绑定远程视频显示
        val sdkMode = AnyChatCoreSDK.GetSDKOptionInt(83)
        // The remote SurfaceView is bound here only when option 83 equals 5; otherwise binding
        // waits for the enter-room or join callback.
        if (sdkMode == 5) {
            val remoteVideoId = sdk?.mVideoHelper?.bindVideo(findViewById<SurfaceView>(R.id.svr).holder)
            if (remoteVideoId != null) {
                sdk?.mVideoHelper?.SetVideoUser(remoteVideoId, remoteUserId)
            }
        }
        // Keeps the remote surface drawn above the local one.
        findViewById<SurfaceView>(R.id.svr).setZOrderOnTop(true)

        // 打开对方视频和声音
        sdk?.UserCameraControl(remoteUserId, 1)
        sdk?.UserSpeakControl(remoteUserId, 1)

        // 自动切换到前置摄像头
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // 使用 mCameraHelper 选择前置摄像头
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                val helper = AnyChatCoreSDK.mCameraHelper
                helper.SelectVideoCapture(helper.CAMERA_FACING_FRONT)
            }
        } else {
            // 按设备名查找前置摄像头
            val curDriver = sdk?.EnumVideoCapture()
            // Runs only with more than one device. It picks the first device whose name contains
            // "Front", and the SDK's current device stays selected if no name matches.
            if (curDriver != null && curDriver.size > 1) {
                var i = 0
                while (i < curDriver.size) {
                    if (curDriver[i].indexOf("Front") >= 0) {
                        sdk?.SelectVideoCapture(curDriver[i])
                        break
                    }
                    i++
                }
            }
        }

        // 按屏幕方向调整视频窗口
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustVideoLayout(true)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustVideoLayout(false)
        }

        // 打开本地摄像头和麦克风（对自己 userId=-1）
        sdk?.UserCameraControl(-1, 1)
        sdk?.UserSpeakControl(-1, 1)

        // 显示视频view
        showVideoViews()
    }

    /** 初始化 AnyChat SDK */
    private fun initSdk() {
        // Takes the SDK instance with this activity as context and registers the activity for
        // base, record and snapshot events. The later settings write the process-wide options that
        // adjustVideoLayout reads back.
        sdk = AnyChatCoreSDK.getInstance(this)
        sdk?.SetBaseEvent(this)
        sdk?.SetRecordSnapShotEvent(this)
        sdk?.InitSDK(Build.VERSION.SDK_INT, 0)
        sdk?.mSensorHelper?.InitSensor(applicationContext)
        AnyChatCoreSDK.mCameraHelper.SetContext(applicationContext)
        recordFlags = 2051
        AnyChatCoreSDK.SetSDKOptionInt(140, 0)
        // 本地视频分辨率 1280x720
        AnyChatCoreSDK.SetSDKOptionInt(38, 1280)
        AnyChatCoreSDK.SetSDKOptionInt(39, 720)
    }

    // ============================================================
    // 视频窗口布局
    // ============================================================

    /**
     * 按本地视频分辨率调整视频窗口大小，宽度为屏幕宽度的四分之一
     * @param isLandscapeMode true=横屏, false=竖屏
     */
    private fun adjustVideoLayout(isLandscapeMode: Boolean) {
        // Width is a quarter of the screen width, and height follows the resolution in options 38
        // and 39. For a 1080 px wide screen the width is 270. In landscape with 1280x720 the
        // height is 720·270/1280 = 151.875, plus 5 gives 156 px. In portrait it is 1280·270/720 =
        // 480, plus 5 gives 485 px. Each branch checks the option it divides by, so a zero value
        // falls back to a fixed 4:3 or 3:4 ratio instead.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val targetWidth = metrics.widthPixels.toFloat() / 4   // 屏幕总宽/4
        val layoutVideo = findViewById<View>(R.id.layoutVideo) as LinearLayout
        val layoutParams = layoutVideo.layoutParams as FrameLayout.LayoutParams

        val targetHeight = if (isLandscapeMode) {  // 横屏模式
            if (AnyChatCoreSDK.GetSDKOptionInt(38) == 0) {
                0.75f * targetWidth               // 未设置分辨率时按 4:3
            } else {
                AnyChatCoreSDK.GetSDKOptionInt(39) * targetWidth /
                    AnyChatCoreSDK.GetSDKOptionInt(38)
            }
        } else {  // 竖屏模式
            if (AnyChatCoreSDK.GetSDKOptionInt(39) == 0) {
                4f / 3 * targetWidth              // 未设置分辨率时按 3:4
            } else {
                AnyChatCoreSDK.GetSDKOptionInt(38) * targetWidth /
                    AnyChatCoreSDK.GetSDKOptionInt(39)
            }
        }
        layoutParams.width = targetWidth.toInt()
        // Adds 5 before truncating to an int, so the window is a few pixels taller than the exact
        // ratio.
        layoutParams.height = (targetHeight + 5).toInt()
        layoutVideo.layoutParams = layoutParams
    }

    // ============================================================
    // 计时 Handler
    // ============================================================
    fun getUiHandler(): Handler {
        return uiHandler
    }

    @SuppressLint("HandlerLeak")
    private fun initClockHandler() {
        // Created on the thread running onCreate, so the text updates run on that thread even
        // though the Timer ticks on its own thread. The title shows the counter value from before
        // the increment.
        clockHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    tickMessage -> {
                        findViewById<TextView>(R.id.titleName).text =
                            BaseMethod.getTimeShowStr(recordSeconds++)
                    }
                    callTickMessage -> {
                        findViewById<TextView>(R.id.titleName).text =
                            BaseMethod.getTimeShowStr(callSeconds++)
                    }
                }
            }
        }
    }

    // ============================================================
    // 录像回调（未实现）
    // ============================================================
    override fun OnAnyChatRecordEvent(
        userId: Int,
        errorCode: Int,
        fileName: String?,
        elapse: Int,
        flags: Int,
        param: Int,
        userStr: String?
    ) {
        TODO("Not yet implemented")
    }

    // ============================================================
    // 拍照回调（未实现）
    // ============================================================
    override fun OnAnyChatSnapShotEvent(
        userId: Int,
        errorCode: Int,
        fileName: String?,
        flags: Int,
        param: Int,
        userStr: String?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * 弹出结束会话确认框
     */
    private fun showCancelDialog() {
        // cancelSession runs only when the user confirms; dismissing the dialog leaves the session
        // running.
        LiveAuthDialog.showConfirm(this, "确定结束会话？",
            { view -> cancelSession(view) })
    }

}
