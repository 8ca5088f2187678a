package com.chat.selfmsxflib.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.chat.selfmsxflib.activity.selfRecord.SelfServerRecordActivity
import com.pelnerex.ai.commonlib.bean.InterchangeBean
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.module.UserModel
import com.pelnerex.ai.commonlib.utils.MsSpUtils
import com.pelnerex.localrec.lib.ChatManagerSDK
import com.pelnerex.localrec.lib.callback.ILoginCallBack
import com.pelnerex.localrec.lib.entity.ChatResult
import com.pelnerex.localrec.lib.model.TTSBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.util.concurrent.CopyOnWriteArrayList

/** B2: the record screen as SelfDoubleRecord starts it, up to the OCR engine's licence, which the device refuses. */
@RunWith(RobolectricTestRunner::class)
class SelfRecordScreenTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
        DoubleRecordConfig.setRemoteInfo(app, server.baseUrl() + "santi/", "room-access-key", "room-secret-key")
        // outside the hand-over hours: the end of the session offers no person
        handOverHours(app, open = false)
    }

    @After
    fun stop() = server.close()

    private fun waitFor(what: String, seconds: Int = 30, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, seconds, done)

    @Test
    fun theScreenEntersTheRoomThenEndsWith1005OnTheRefusedOcrLicence() {
        MsSpUtils.saveBoolean(app, "ms_sdk_is_server_record", true)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = CopyOnWriteArrayList<String>()
        val bean = TTSBean(host)
        bean.setOnProcessListener(object : TTSBean.OnProcessListener {
            override fun onProgress(current: Int, total: Int) {}
            override fun onProcessSuccess() { events += "process" }
            override fun onProcessFail(message: String) { events += "fail $message" }
            override fun onDownTTSSuccess() { events += "tts" }
            override fun onDownTTSFail() { events += "tts fail" }
        })
        bean.startProcess("HBXT001", "", "1", "OD-1", HashMap(), ArrayList(), "0002")
        waitFor("the process") { events.contains("tts") }
        // the room engine, as SelfDoubleRecord starts it for a server-side recording
        var login = 0
        ChatManagerSDK.initAVDEngine(app, object : ILoginCallBack {
            override fun onLoginSuccess(resCode: Int) { login = resCode }
            override fun onError(chatResult: ChatResult) { login = chatResult.errCode }
            override fun onRecordCompleted(chatResult: ChatResult) {}
        })
        waitFor("the room engine") { login != 0 }

        val user = UserModel().apply { userName = "张三"; cardNo = "110101199003074514" }
        val intent = Intent(app, SelfServerRecordActivity::class.java)
            .putExtra("isDebug", false).putExtra("userInfo", user).putExtra("serialNumber", "SN-R1")
            .putExtra("pro_code", "HBXT001").putExtra("orderNumber", "OD-1").putExtra("paragraphCode", "PARA020001")
            .putExtra("uuid", "U-1").putExtra("hbSceneCode", "0002").putExtra("videoType", 2)
            .putParcelableArrayListExtra("otherInfo", arrayListOf(InterchangeBean()))
        val screen = Robolectric.buildActivity(SelfServerRecordActivity::class.java, intent).setup().get()
        waitFor("the end of the session") { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("OCR能力初始化失败", dialog.findViewById<TextView>(com.pelnerex.ai.commonlib.R.id.tv_info).text.toString())
        // the room was left: the screen's view no longer shows a user's video
        assertEquals(null, screen.mTextureView)
        dialog.findViewById<View>(com.pelnerex.ai.commonlib.R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(RecordCallback.RECORD_FAILURE, shadowOf(screen).resultIntent.getIntExtra("record_result", 0))
    }
}
