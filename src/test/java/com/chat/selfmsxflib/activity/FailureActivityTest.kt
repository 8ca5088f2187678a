package com.chat.selfmsxflib.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.chat.selfmsxflib.R
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.StubServer
import java.io.File
import java.time.LocalTime

/** B3: the failure screen's three answers, and the recording's files it leaves behind. */
@RunWith(RobolectricTestRunner::class)
class FailureActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        DoubleRecordConfig.initBaseInfo(app, server.baseUrl() + "sdk/",
            app.getString(com.prirelix.trust.R.string.sdk_merchant_code),
            app.getString(com.prirelix.trust.R.string.sdk_merchant_key))
    }

    @After
    fun stop() = server.close()

    /** The platform's answer whether a person can take over now, with service hours around [now]. */
    private fun handOverHours(open: Boolean) {
        val now = LocalTime.now()
        val hours = Class.forName("stubs.AudioRecordApi")
        hours.getDeclaredField("serviceOpens").apply { isAccessible = true }.set(null, now.minusMinutes(if (open) 1 else -1))
        hours.getDeclaredField("serviceCloses").apply { isAccessible = true }.set(null, now.plusMinutes(if (open) 1 else 2))
        // asked again each second until the answer has come
        val end = System.currentTimeMillis() + 30_000
        while (SelfToRemoteUtil.getInstance().isAbleToRemote() != open || SelfToRemoteUtil.getInstance().errorMsg == null) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            SelfToRemoteUtil.getInstance().getWorkTimeAndIsYc(app, "HBXT001")
            val next = System.currentTimeMillis() + 1000
            while (SelfToRemoteUtil.getInstance().errorMsg == null && System.currentTimeMillis() < next) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }

    /** The failure screen for [serial], answered with the button [id]: its result code. */
    private fun answer(serial: String, id: Int): Int {
        val intent = Intent(app, FailureActivity::class.java).putExtra("msg", "人脸比对失败").putExtra("serialNumber", serial)
        val controller = Robolectric.buildActivity(FailureActivity::class.java, intent).setup()
        controller.get().findViewById<View>(id).performClick()
        assertTrue(controller.get().isFinishing)
        val code = shadowOf(controller.get()).resultCode
        controller.destroy()
        return code
    }

    @Test
    fun retryCancelAndHandOverAnswerWithTheirCodesAndTheRecordingsFilesGo() {
        val files = File(MsFileUtils.getRootFolder(), "current_SN1").apply { mkdirs() }
        File(files, "video.mp4").writeText("v")

        assertEquals(FailureActivity.RESULT_RESTART, answer("SN1", R.id.tv_call_again))
        assertFalse(files.exists())
        assertEquals(Activity.RESULT_CANCELED, answer("SN2", R.id.tv_cancel))

        handOverHours(open = false)
        val closed = Robolectric.buildActivity(FailureActivity::class.java).setup().get()
        assertEquals(View.GONE, closed.findViewById<View>(R.id.tv_to_remote).visibility)
        handOverHours(open = true)
        assertEquals(FailureActivity.RESULT_SELF_TO_REMOTE, answer("SN3", R.id.tv_to_remote))
    }
}
