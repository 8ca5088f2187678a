package com.prirelix.trust.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bairuitech.anychat.AnyChatCoreSDK
import com.prirelix.trust.R
import com.prirelix.trust.utlis.BaseMethod
import liveauth.LiveAuthDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 本地（单人）双录界面: the isAlone 1 screen that AnyChatUtlis opens in the room it entered. The
 * record button starts the recording and stops it again; the result goes back to AnyChatUtlis as
 * the "LocalVideo" broadcast, code 1 when recorded and 0 when cancelled.
 */
class SingleSelfVideoActivity : AppCompatActivity() {

    private var sdk: AnyChatCoreSDK? = null
    private var isLocalRecord = false
    private var recordFlags = 2051
    private var recording = false
    private var recordSeconds = 0
    private var finished = false
    private val clock = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.SingleVideoRecordTime).text = BaseMethod.getTimeShowStr(++recordSeconds)
            clock.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.singlevideo_session)

        sdk = AnyChatCoreSDK.getInstance(this)
        sdk?.InitSDK(Build.VERSION.SDK_INT, 0)
        AnyChatCoreSDK.mCameraHelper.SetContext(applicationContext)

        isLocalRecord = intent.getBooleanExtra("isLocalRecord", false)
        // As in ServerVideoRecordActivity: 2051 for a local recording, 2055 for one on the server.
        if (!isLocalRecord) recordFlags += 4
        if (intent.getBooleanExtra("isHomeBtnHidden", false)) {
            findViewById<RelativeLayout>(R.id.btnBack).visibility = View.INVISIBLE
        }
        val text = intent.getStringExtra("text") ?: ""
        val stamp = if (intent.getBooleanExtra("isMarkTimestamp", false))
            SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()) else ""
        findViewById<TextView>(R.id.titleName).text = text + stamp

        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            findViewById<SurfaceView>(R.id.sVSurface).holder.addCallback(AnyChatCoreSDK.mCameraHelper)
        }
        sdk?.UserCameraControl(-1, 1)
        sdk?.UserSpeakControl(-1, 1)

        findViewById<ImageButton>(R.id.singleVideo_Recording).setOnClickListener { onRecordClick() }
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener {
            LiveAuthDialog.showConfirm(this, "确定结束录制？") { finishWithCode(0) }
        }
    }

    private fun onRecordClick() {
        if (!recording) {
            recording = true
            sdk?.StreamRecordCtrlEx(-1, 1, recordFlags, 0, "开始本地录制")
            findViewById<ImageButton>(R.id.singleVideo_Recording).setImageResource(R.drawable.singlevideorecordon)
            clock.postDelayed(tick, 1000)
        } else {
            finishWithCode(1)
        }
    }

    /** Stops a running recording, closes camera and microphone and tells AnyChatUtlis the result. */
    private fun finishWithCode(code: Int) {
        if (finished) return
        finished = true
        clock.removeCallbacks(tick)
        if (recording) {
            recording = false
            sdk?.StreamRecordCtrlEx(-1, 0, recordFlags, 0, "关闭本地录制")
        }
        sdk?.UserCameraControl(-1, 0)
        sdk?.UserSpeakControl(-1, 0)
        sendBroadcast(Intent("LocalVideo").putExtra("code", code))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        finishWithCode(0)
    }
}
