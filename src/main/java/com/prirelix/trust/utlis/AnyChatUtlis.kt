/*
 * Runs one AnyChat SDK session for a host activity and reports how it ended to a WebView page
 * through javascript: URLs. The constructor reads the record bean and connects. From there the SDK
 * callbacks chain connect, login and room entry. The mode in isCheckStatus then decides what
 * follows: 0 opens a recording activity, 1 samples packet loss for a timed test, and 2 uploads a
 * file and polls its progress. A finished test, a transferred or failed upload, and a received
 * "remoteVideo" or "LocalVideo" broadcast each post a result to the page and end in
 * releaseAnyChatSDK, which tears down the SDK, timer, poll and receiver.
 */
package com.prirelix.trust.utlis

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.util.Log
import android.webkit.WebView

import com.bairuitech.anychat.AnyChatBaseEvent
import com.bairuitech.anychat.AnyChatCoreSDK
import com.bairuitech.anychat.AnyChatObjectEvent
import com.bairuitech.anychat.AnyChatOutParam
import com.bairuitech.anychat.AnyChatTransDataEvent
import com.prirelix.trust.Bean.AIRemoteRecordBean
import com.prirelix.trust.Bean.ActionCfBean
import com.prirelix.trust.Bean.BackBeanUtile
import com.prirelix.trust.Bean.VideoCfBean
import com.prirelix.trust.Bean.WaterMarkBean
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import com.prirelix.trust.activity.ServerVideoRecordActivity
import com.prirelix.trust.activity.SingleSelfVideoActivity

import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

/**
 * The instance registers itself as the base, object and transfer-data event handler, so the SDK
 * callbacks below drive the session. The constructor runs getParams, connectAnyChat and
 * setVideoConfig in that order, because connecting needs ip and port and the video settings need
 * videoCf.
 */
class AnyChatUtlis(mainActivity: MainActivity, h: Handler, private val isCheckStatus: Int, aIRemoteRecordBean: AIRemoteRecordBean):AnyChatBaseEvent,AnyChatObjectEvent, AnyChatTransDataEvent {

    private val TAG = "AnyChat"

    private val activity = mainActivity

    private val mHandler = h

    private val remoteRecordBean = aIRemoteRecordBean

    private var anyChatSDK: AnyChatCoreSDK? = null// AnyChat核心类
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Set on register and cleared on unregister, so repeated releaseAnyChatSDK calls unregister
     * the receiver only once.
     */
    private var mRegisterTag: Boolean = false// 广播注册标记
    private var mStrIP: String? = "" // 服务器地址
    private var mSPort: String? = ""           // 服务器端口号
    /**
     * Passed to EnterRoom, and in mode 0 compared with the room the SDK reports as entered; mode 2
     * sets it to -1.
     */
    private var mRoom: Int? = 0 //进入房间id
    private var uploadPath: String? = ""
    private var mStrName: String? = ""                 // 登录用户名称
    /**
     * Chooses SingleSelfVideoActivity over ServerVideoRecordActivity, and together with
     * isLocalRecord enables the local file path option.
     */
    private var isAlone = false
    private var isLocalRecord: Boolean = false   // 是否采用本地双录

    private var mFileName: String = ""
    private var actionCf: ActionCfBean? = null
    private var videoCf: VideoCfBean? = null
    private var watermark: WaterMarkBean? = null

    private var targetSpeed: Int = 0
    private var targetTimes: Int = 0
    /**
     * Written by refreshDataDisplay on the Timer thread and read by timersActionStop, so the last
     * sample before the stop is the one reported.
     */
    private var lostPacketRate: Double = 0.0
    /**
     * OnAnyChatLinkCloseMessage only logs this value, so the broadcast it sends carries code 0
     * whether this is 3 or 4.
     */
    private var errorCode: Int = 0

    init {
        mHandler.sendEmptyMessage(0)
        getParams()
        if (anyChatSDK == null) {
            connectAnyChat()
            setVideoConfig()
        }

    }

    private fun connectAnyChat() {
        registerBroadcastReceiver()
        if (anyChatSDK == null) {
            anyChatSDK = AnyChatCoreSDK.getInstance(activity)
            anyChatSDK!!.SetBaseEvent(this)
            anyChatSDK!!.SetObjectEvent(this)
            anyChatSDK!!.SetTransDataEvent(this)
            anyChatSDK!!.InitSDK(Build.VERSION.SDK_INT, 0)
        }

         // Connect's return value is only logged; the outcome arrives later in
         // OnAnyChatConnectMessage, which starts login. A null port fails at !! and a non-numeric
         // one at toInt, and either failure throws out of the constructor.
         var isConnect = anyChatSDK!!.Connect(mStrIP, mSPort!!.toInt())
         Log.e("初始化成功", "" + isConnect)
    }

    /**
     * Builds the recording screen's intent from actionCf and watermark, whose flags are numeric
     * strings where only "1" means true; "0", null or a missing config gives false. A non-numeric
     * flag such as "yes" makes parseInt throw, and the catch leaves every extra after it, down to
     * text, unset.
     */
    private fun enterRecordActivity(selfVideo: Boolean) {
        val intent = Intent()

        mHandler.sendEmptyMessage(1)

        intent.putExtra("isLocalRecord", isLocalRecord) // 是否采用本地双录方式

        try {
            intent.putExtra(
                "isCameraFlip", //是否摄像头翻转
                (if (actionCf?.isCameraFlip?.let { Integer.parseInt(it) } == 1) true else false)
            )
            intent.putExtra(
                "isHomeBtnHidden", //Home按钮
                (if (actionCf?.isHomeBtnHidden?.let { Integer.parseInt(it) } == 1) true else false)
            )
            intent.putExtra(
                "isMarkTimestamp", //是否添加水印
                (if (watermark?.isMarkTimestamp?.let { Integer.parseInt(it) } == 1) true else false)
            )
            intent.putExtra("text", watermark?.text)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (selfVideo) {
            intent.setClass(activity, SingleSelfVideoActivity::class.java)
        } else {
            intent.setClass(activity, ServerVideoRecordActivity::class.java)
        }
        // An instance of the target already on top of the task receives this intent instead of a
        // second copy being started.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(intent)
    }

    private fun getParams() {
        // ip and port are read for every mode before the when; isAlone and isLocal map 1 to true
        // and any other value to false.
        try {

            mStrIP = remoteRecordBean.ip
            mSPort = remoteRecordBean.port

            // Mode 0 reads the room settings, mode 1 the test's targets and mode 2 the upload path
            // with a random name like "0.4821..."; other modes keep the defaults, room 0. An
            // exception leaves later fields at their defaults.
            when (isCheckStatus) {
                0 -> {
                    mRoom = remoteRecordBean.roomId
                    isAlone = if(remoteRecordBean.isAlone==1) true else false
                    mStrName = remoteRecordBean.userName
                    isLocalRecord = if(remoteRecordBean.isLocal==1) true else false
                    actionCf = remoteRecordBean.actionCf
                    videoCf = remoteRecordBean.vedioCf
                    watermark = remoteRecordBean.watermark
                }
                1 -> {
                    targetSpeed = remoteRecordBean.targetSpeed
                    targetTimes = remoteRecordBean.targetTimes
                }
                2 -> {
                    mRoom = -1
                    uploadPath = remoteRecordBean.path
                    mStrName = (Math.random()).toString()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 统计丢包率
    @SuppressLint("DefaultLocale")
    private fun refreshDataDisplay() {
        // Loss is the share of total not found in recv. For example, total 200 and recv 190 give
        // 10 / 200 = 0.05. Both counters at 0, or recv above total, give 0.
        val total = AnyChatCoreSDK.GetSDKOptionInt(166)
        val recv = AnyChatCoreSDK.GetSDKOptionInt(164)
        val receive = AnyChatCoreSDK.GetSDKOptionInt(165)
        val packet = total - recv
        if (packet < 0 || (total == 0 && recv == 0)) { //出现此情况则显示为0
            lostPacketRate = 0.0
        } else {
            lostPacketRate = packet.toFloat().div(total).toDouble()
        }
    }

    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * Registered before the SDK exists, so the "remoteVideo" broadcast from a failed connect or
     * login finds a receiver. On API 33 and later it is registered as not exported.
     */
    private fun registerBroadcastReceiver() {
        mReceiver = MyBroadcastReceiver()
        mRegisterTag = true
        val filter = IntentFilter()
        filter.addAction("NetworkDiscon")
        filter.addAction("remoteVideo")
        filter.addAction("LocalVideo")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(mReceiver, filter)
        }
    }

    private fun jsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    /**
     * Each step checks for null or the register flag, so a second call repeats nothing.
     * timersActionStop relies on this, since it drops the SDK itself and then calls this method.
     */
    private fun releaseAnyChatSDK() {
        // Ends the upload poll, which would take the released SDK for a failed upload.
        handler?.removeCallbacksAndMessages(null)
        mTimer?.cancel()
        mTimer = null
        if (anyChatSDK != null) {
            anyChatSDK!!.removeEvent(this)
            anyChatSDK!!.LeaveRoom(-1)
            anyChatSDK!!.Logout()
            anyChatSDK = null
        }
        unRegisterBroadcastReceiver()
    }

    /**
     * 设置视频配置参数
     */
    private fun setVideoConfig() {
        // Only mode 0 with both isAlone and isLocalRecord sets option 12, to the path
        // EnvConfig.getSLFilePath gives for the requestId; a null requestId passes null instead.
        when (isCheckStatus) {
            0 -> if (isAlone) {
                // 采用本地录像时，需要设置此项
                if (isLocalRecord) {
                    var requestId: String? = ""
                    try {
                        requestId = videoCf?.requestId
                    } catch (e: Exception) {
                        e.printStackTrace()
                        requestId = ""
                    }
                    AnyChatCoreSDK.SetSDKOptionString(
                        12,
                        requestId?.let { EnvConfig.getSLFilePath(activity, it) }
                    )
                }
            }
        }
        // With no videoCf, or with isServerCf equal to 1, only option 35 = 0 is set. Otherwise
        // every manual field below is written and option 35 ends at 1.
        var isServiceConfig = true
        try {
            if (videoCf != null) {
                isServiceConfig = (videoCf?.isServerCf == 1)
            } else {
                isServiceConfig = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (isServiceConfig) {
            AnyChatCoreSDK.SetSDKOptionInt(35, 0)
        } else {
            var solution = 0
            var quality = 0
            var bitate = 0
            var preset = 0
            var framerate = 0
            try {
                solution = videoCf!!.solution
                bitate = videoCf!!.bitate
                framerate = videoCf!!.framerate
                preset = videoCf!!.preset
                quality = videoCf!!.quality
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Solution codes 0 to 6 each select a size, and any other code keeps 352x288. For
            // example, 1 gives 640x480 and 9 gives 352x288. If reading videoCf throws first,
            // solution stays 0, giving 1280x720 with the later fields still 0.
            var width = 352
            var high = 288

            when (solution) {
                0 -> {
                    width = 1280
                    high = 720
                }
                1 -> {
                    width = 640
                    high = 480
                }
                2 -> {
                    width = 480
                    high = 360
                }
                3 -> {
                    width = 352
                    high = 288
                }
                4 -> {
                    width = 192
                    high = 144
                }
                5 -> {
                    width = 1920
                    high = 1080
                }
                6 -> {
                    width = 800
                    high = 600
                }
            }

            /**
             * 视频参数配置
             */
            //设置本地视频编码的视频宽度
            AnyChatCoreSDK.SetSDKOptionInt(38, width)
            //设置本地视频编码的视频高度
            AnyChatCoreSDK.SetSDKOptionInt(39, high)
            AnyChatCoreSDK.SetSDKOptionInt(40, 1)
            //设置本地视频编码的码率
            AnyChatCoreSDK.SetSDKOptionInt(30, bitate)
            //设置本地视频编码的帧率
            AnyChatCoreSDK.SetSDKOptionInt(33, framerate)
            // 设置视频编码预设参数
            AnyChatCoreSDK.SetSDKOptionInt(34, preset)
            // 设置视频质量
            AnyChatCoreSDK.SetSDKOptionInt(31, quality)
            AnyChatCoreSDK.SetSDKOptionInt(92, 1)
            AnyChatCoreSDK.SetSDKOptionInt(3, 1)
            AnyChatCoreSDK.SetSDKOptionInt(18, 0)
            AnyChatCoreSDK.SetSDKOptionInt(94, 0)
            AnyChatCoreSDK.SetSDKOptionInt(96, 0)
            AnyChatCoreSDK.SetSDKOptionInt(84, 0)
            AnyChatCoreSDK.SetSDKOptionInt(35, 1)
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * upload poll runs on that thread.
     */
    private var handler: Handler? = Handler()

    /**
     * Option 162 gets targetSpeed times 1000, for example 2 becomes 2000. Sampling starts at once
     * and repeats every 1000 ms. A one-shot task on the same Timer calls timersActionStop after
     * targetTimes seconds, for example 30 becomes 30000 ms, and both tasks run on the Timer's
     * thread.
     */
    private fun timersActionStart() {
        AnyChatCoreSDK.SetSDKOptionInt(161, 1000)
        AnyChatCoreSDK.SetSDKOptionInt(162, targetSpeed * 1000)
        AnyChatCoreSDK.SetSDKOptionInt(163, 1)
        if (mTimer == null) {
            mTimer = Timer()
        }
        mTimerTask = object : TimerTask() {
            override fun run() {
                refreshDataDisplay()
            }
        }
        if (mTimer != null && mTimerTask != null) mTimer!!.schedule(
            mTimerTask,
            0,
            1000.toLong()
        )       //立即执行，周期1000ms
        if (mTimer != null) {
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    timersActionStop()
                }
            }, (targetTimes * 1000).toLong())     //设置定时任务
        }
    }

    /**
     * Called on the Timer thread; cancelling the Timer there also ends the sampling task. The
     * page, host handler and release calls go to the UI thread. By then the SDK is already null,
     * so the release only drops the receiver.
     */
    private fun timersActionStop() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        AnyChatCoreSDK.SetSDKOptionInt(163, 0)
        if (anyChatSDK != null) {
            anyChatSDK!!.removeEvent(this)
            anyChatSDK!!.LeaveRoom(-1)
            anyChatSDK!!.Logout()
            anyChatSDK = null
        }
        var format = DecimalFormat("0.00")
        // The rate is reported as a fraction with two decimals, for example 0.0526 becomes "0.05",
        // not as a percentage.
        val lostPacketRateStr = format.format(lostPacketRate)   //保留两位小数
        activity.runOnUiThread {
            runWeb("javascript:anychatCallback('"+jsString(BackBeanUtile.callBackRemoteRecord(1,0,lostPacketRateStr,"").toString())+"')")
            mHandler.sendEmptyMessage(1)
            releaseAnyChatSDK()
        }
    }

    private fun unRegisterBroadcastReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked first.
        if (mReceiver != null && mRegisterTag) {
            activity.unregisterReceiver(mReceiver)
            mRegisterTag = false
        }
    }

    override fun OnAnyChatConnectMessage(bSuccess: Boolean) {
        Log.e(TAG, "---------OnAnyChatConnectMessage是否连接成功----------$bSuccess")

        // On success, login uses mStrName and an empty second argument; on failure, the path skips
        // login entirely.
        if (bSuccess) {
             anyChatSDK!!.Login(mStrName, "")
        }else{
            // errorCode 3 marks a connect failure and 4 a login failure; both close the popup and
            // reach the page as a failed link.
            errorCode = 3
            mHandler.sendEmptyMessage(1)
            OnAnyChatLinkCloseMessage(errorCode)
        }
    }

    override fun OnAnyChatEnterRoomMessage(dwRoomId: Int, dwErrorCode: Int) {
        Log.e("anychat", "---------OnAnyChatEnterRoomMessage-------房间id：" + dwRoomId + "-------出错代码：" + dwErrorCode)
        // dwErrorCode is only logged. Modes 1 and 2 proceed whatever it is, while mode 0 opens the
        // recording activity only when dwRoomId equals mRoom.
        when (isCheckStatus) {
            1 ->
                timersActionStart()
            2 -> {
                mVideoUploadOutParam = AnyChatOutParam()
                // The out parameter returns the task id that the poll queries, and the first poll
                // runs 100 ms later.
                anyChatSDK!!.TransFile(0,  uploadPath,  0,  0,  0, mVideoUploadOutParam)
                mVideoTastID = mVideoUploadOutParam!!.GetIntValue()
                handler?.postDelayed(runnable, 100)
            }
            else ->
                if (dwRoomId == mRoom) {
                    enterRecordActivity(isAlone)
                }
        }
    }

    override fun OnAnyChatLinkCloseMessage(dwErrorCode: Int)  {
        Log.e(TAG, "---------------OnAnyChatLinkCloseMessage------------连接被关闭的原因:" + dwErrorCode)
        // Every close, whether reported by the SDK or raised by the connect and login failures,
        // becomes this "remoteVideo" broadcast with code 0 and a fixed message.
        // MyBroadcastReceiver then reports it to the page and releases the SDK.
        var intent = Intent("remoteVideo")
        intent.putExtra("code",0)
        intent.putExtra("msg","网络链接失败")
        activity.sendBroadcast(intent)
    }

    override fun OnAnyChatLoginMessage(dwUserId: Int, dwErrorCode: Int) {
        if (dwErrorCode == 0) {
            println("OnAnyChatLoginMessage success!")
             // A successful login enters mRoom; the mode-specific work waits for
             // OnAnyChatEnterRoomMessage.
             anyChatSDK!!.EnterRoom(mRoom!!, "")
        }else{
            errorCode = 4
            mHandler.sendEmptyMessage(1)
            OnAnyChatLinkCloseMessage(errorCode)
        }
    }

    override fun OnAnyChatOnlineUserMessage(dwUserNum: Int, dwRoomId: Int) {
        Log.e(TAG, "---------OnAnyChatOnlineUserMessage-----当前房间用户的 ID：" + dwUserNum + "----是否进入房间：" + dwRoomId)
    }

    override fun OnAnyChatTransFile(dwUserid: Int, lpFileName: String?, lpTempFilePath: String?, dwFileLength: Int, wParam: Int, lParam: Int, dwTaskId: Int) {
        System.out.println("-----OnAnyChatTransFile------")
        // A null file name becomes the text "null"; the page then receives code 1 with this name
        // before the SDK is released.
        mFileName = lpFileName.toString()

        activity.runOnUiThread {
            runWeb("javascript:anychatUploadFileCallback('"+jsString(BackBeanUtile.callBackRemoteRecord(1,mFileName,"").toString())+"')")
            mHandler.sendEmptyMessage(1)
            releaseAnyChatSDK()
        }
    }

    override fun OnAnyChatUserAtRoomMessage(dwUserId: Int, bEnter: Boolean) {
        Log.e(TAG, "---------OnAnyChatUserAtRoomMessage-----当前房间用户的 ID：" + dwUserId + "----是否进入房间：" + bEnter)
    }

    fun runWeb(actions: String) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise. If the
        // layout has no WebView with id wv, the script is dropped.
        activity?.runOnUiThread {
            if (activity.findViewById<WebView>(R.id.wv)!=null){
                activity.findViewById<WebView>(R.id.wv)!!.loadUrl(actions)
            }}
    }


    override fun OnAnyChatObjectEvent(
        p0: Int,
        p1: Int,
        p2: Int,
        p3: Int,
        p4: Int,
        p5: Int,
        p6: Int,
        p7: String?
    ) {
        TODO("Not yet implemented")
    }

    override fun OnAnyChatSDKFilterData(p0: ByteArray?, p1: Int) {
        TODO("Not yet implemented")
    }

    override fun OnAnyChatTransBuffer(p0: Int, p1: ByteArray?, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun OnAnyChatTransBufferEx(
        p0: Int,
        p1: ByteArray?,
        p2: Int,
        p3: Int,
        p4: Int,
        p5: Int
    ) {
        TODO("Not yet implemented")
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // "NetworkDiscon" releases without telling the page. "remoteVideo" forwards its code,
            // defaulting to 0, and its message with second argument 0. "LocalVideo" uses second
            // argument 1 and sends an empty message only when code is 1.
            when (intent.action) {
                "NetworkDiscon" -> releaseAnyChatSDK()

                "remoteVideo" -> {
                val code = intent.getIntExtra("code", 0)
                val msg = intent.getStringExtra("msg")
                runWeb("javascript:anychatCallback('"+jsString(BackBeanUtile.callBackRemoteRecord(code,0,"",msg).toString())+"')")
                    releaseAnyChatSDK()
                }
                "LocalVideo" -> {
                    val code = intent.getIntExtra("code", 0)
                    val msg = if (code == 1) "" else "本地录制取消"
                    runWeb("javascript:anychatCallback('"+jsString(BackBeanUtile.callBackRemoteRecord(code,1,"",msg).toString())+"')")
                    releaseAnyChatSDK()
                }
            }
        }
    }

    /**
     * The same out parameter first receives the task id from TransFile and is then reused by each
     * query to carry progress.
     */
    private var mVideoUploadOutParam: AnyChatOutParam? = null
    private var mVideoTastID: Int = 0
    // 轮询上传进度
    private var runnable = object : Runnable {
        override fun run() {
            // A null result, which happens once release has dropped the SDK, counts as a failure
            // just like a non-zero one: the page is told, the poll stops and the SDK is released.
            // Progress 100 only stops polling and sends message 1. Any other progress polls again
            // after 100 ms.
            val result: Int? = anyChatSDK?.QueryTransTaskInfo(-1, mVideoTastID, 1, mVideoUploadOutParam)
            Log.e(TAG,"------uploadVideoFlag--------" + result)
            if (result == 0) {
                val progress = mVideoUploadOutParam?.GetIntValue()
                Log.e(TAG,"进度：" + progress)
                Log.e(TAG,"------uploadVideoFlag----progress----" + progress)
                if (progress == 100) {
                    Log.e(TAG,"本地双录上传完成！")
                    handler?.removeCallbacks(this)
                    mHandler.sendEmptyMessage(1)
                } else {
                    handler?.postDelayed(this, 100)

                }
            } else {
                handler?.removeCallbacks(this)
                Log.e(TAG,"上传失败！")
                activity.runOnUiThread {
                    runWeb("javascript:anychatUploadFileCallback('"+ jsString(BackBeanUtile.callBackRemoteRecord(0,"","上传失败！").toString())+"')")
                    mHandler.sendEmptyMessage(1)
                    releaseAnyChatSDK()
                }
            }
        }
    }
}
