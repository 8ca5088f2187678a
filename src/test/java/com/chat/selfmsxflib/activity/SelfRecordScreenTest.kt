package com.chat.selfmsxflib.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.chat.selfmsxflib.activity.selfRecord.SelfRecordPresenter
import com.chat.selfmsxflib.activity.selfRecord.SelfServerRecordActivity
import com.chat.selfmsxflib.entity.OrderModel
import com.chat.selfmsxflib.passLiveness
import com.chat.selfmsxflib.platformPhoto
import com.chat.selfmsxflib.startRecording
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.localrec.lib.net.RemoteApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The record screen as SelfDoubleRecord starts it: up to the OCR engine's licence, which the
 * device refuses, then behind it, in the process where the first screen left its room.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
    }

    @After
    fun stop() = server.close()

    private fun waitFor(what: String, seconds: Int = 30, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, seconds, done)

    /** SelfDoubleRecord started for HBXT001 (recorded on the server) and fed past the face licence: the record screen it opens, created. */
    private fun createdRecordScreen(): ActivityController<SelfServerRecordActivity> {
        // SelfDoubleRecord logs the room engine in and loads the process
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val order = OrderModel().apply { certificateNo = "110101199003074514"; userName = "张三"; idCardFront = platformPhoto(server, "front0003") }
        val results = CopyOnWriteArrayList<Int>()
        val self = startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), "HBXT001", order) { flag, _ -> results += flag }
        waitFor("the refused face licence") { results.isNotEmpty() }
        passLiveness(self, order)
        var intent: Intent? = null
        waitFor("the record screen") { shadowOf(self).nextStartedActivityForResult?.intent?.also { intent = it } != null }
        assertEquals(SelfServerRecordActivity::class.java.name, intent!!.component!!.className)
        return Robolectric.buildActivity(SelfServerRecordActivity::class.java, intent).create()
    }

    @Test
    fun theScreenEntersTheRoomThenEndsWith1005OnTheRefusedOcrLicence() {
        // outside the hand-over hours: the end of the session offers no person
        handOverHours(app, open = false)
        val screen = createdRecordScreen().start().postCreate(null).resume().visible().get()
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

    @Test
    fun theScreenThenBehindTheLicencesReadsTheIntroductionIntoTheRoomFailsTheSilentAnswerAndHandsOverWith222() {
        // runs after the test above, whose screen left its room before the room's connection came up
        handOverHours(app, open = true)
        val created = createdRecordScreen()
        // behind the OCR licence: the end that the screen's start posts on its refusal is taken away before it runs
        (SelfServerRecordActivity::class.java.getDeclaredField("mWeakHandler").apply { isAccessible = true }.get(created.get()) as Handler)
            .removeMessages(SelfRecordPresenter.API_ERROR_END)
        val screen = created.start().postCreate(null).resume().visible().get()
        waitFor("the screen capture prompt") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())

        // 产品介绍 is read into the room and heard to its end; the silent answer goes to the platform's ASR with
        // the node's rules and fails: the node's failure prompt is read, and after the node's retries the session ends
        waitFor("the end of the session", 90) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(RemoteApiManager.mHashTTSFileIdMap.containsKey("没有听清，请回答确认或者不确认。"))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("温馨提示", dialog.findViewById<TextView>(com.pelnerex.ai.commonlib.R.id.tv_title).text.toString())
        assertEquals(screen.getString(com.chat.selfmsxflib.R.string.sel_rec_asr_failed),
            dialog.findViewById<TextView>(com.pelnerex.ai.commonlib.R.id.tv_info).text.toString())
        // 转人工服务
        dialog.findViewById<View>(com.pelnerex.ai.commonlib.R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(SelfServerRecordActivity.RESULT_SELF_TO_REMOTE, shadowOf(screen).resultCode)
    }
}
