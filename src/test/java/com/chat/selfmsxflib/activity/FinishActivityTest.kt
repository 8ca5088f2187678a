/*
 * Robolectric tests of FinishActivity, given a serial number and an ID number, cover its upload of
 * a recording's four files to the ability platform on the server. Reports go to a static callback
 * that start replaces before each test. The tests check the stored files and the synthesis record
 * on success, the retry dialog when the token request is refused or can't connect, and the
 * activity result when the user gives up.
 */
package com.chat.selfmsxflib.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.chat.selfmsxflib.R
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.localrec.lib.net.AbilityPlatformApiManager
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
import java.io.File
import kotlin.random.Random

/** The finish screen uploads a recording's files to the platform and reports, or fails with 1007. */
@RunWith(RobolectricTestRunner::class)
class FinishActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * Only onCallBackStatus is recorded; an ending that comes back as an activity result is read
     * through the screen's shadow instead.
     */
    private val status = mutableListOf<Pair<Int, String>>()

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
        // BASE_URl is static, so it is reset for every test;
        // aRefusedUploadThatTheUserGivesUpEndsWith1007 then points it elsewhere.
        AbilityPlatformApiManager.BASE_URl = server.baseUrl() + "ability/"
        // setCallBack is static, so each test installs a callback that feeds its own status list.
        FinishActivity.setCallBack(object : RecordCallback {
            override fun onCallBackStatus(flag: Int, message: String) {
                status.add(flag to message)
            }

            override fun onRecordResult(flag: Int, message: String) {}
        })
    }

    @After
    fun stop() = server.close()

    private fun waitFor(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 30, done)

    /** A finished recording of [serial] where the SDK keeps it: its video's bytes. */
    private fun recording(serial: String): ByteArray {
        // Called before the file-name getters, which take no serial of their own.
        MsFileUtils.setSerialNumber(serial)
        // Fixed seeds make the bytes repeatable; the video is returned so that the stored copy can
        // be compared byte for byte.
        val video = Random(7).nextBytes(300_000)
        File(MsFileUtils.getVideoName()).writeBytes(video)
        File(MsFileUtils.getScreenName()).writeBytes(Random(8).nextBytes(200_000))
        File(MsFileUtils.getAudioPcmFilePath()).writeBytes(Random(9).nextBytes(16_000))
        File(MsFileUtils.getTTSAudioPcmFilePath()).writeBytes(Random(10).nextBytes(16_000))
        return video
    }

    /**
     * idNumber may be null, so that no ID number is sent.
     */
    private fun finishScreen(serial: String, idNumber: String?) = Robolectric.buildActivity(FinishActivity::class.java,
        Intent(app, FinishActivity::class.java).putExtra("serialNumber", serial).putExtra("idcardNumber", idNumber)).setup()

    @Test
    fun uploadsTheRecordingThenReports1000() {
        val video = recording("SN-F1")
        finishScreen("SN-F1", "110101199003074514")
        waitFor("the upload's report") { status.isNotEmpty() }

        assertEquals(RecordCallback.RECORD_SUCCESS to "视频上传成功", status.single())
        // listFiles returns null when the folder is missing, so the !! fails the test if nothing
        // was stored.
        val stored = File(server.dir, "ability/files").listFiles()!!
        // the camera video, the screen, the customer's and the prompts' audio
        assertEquals(4, stored.size)
        // The stored video is the one file whose name ends with the local video's name; single
        // fails if none or several match.
        assertTrue(stored.single { it.name.endsWith(File(MsFileUtils.getVideoName()).name) }.readBytes().contentEquals(video))
        assertTrue(File(server.dir, "ability/synthesis.txt").readText().contains("SN-F1"))
    }

    @Test
    fun aTokenThePlatformRefusesAsksWhetherToRetry() {
        recording("SN-F3")
        // no ID number: the platform answers the token request with code 401
        finishScreen("SN-F3", null)
        waitFor("the retry question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // No status is reported while the dialog waits for an answer.
        assertTrue(status.isEmpty())
    }

    @Test
    fun aRefusedUploadThatTheUserGivesUpEndsWith1007() {
        recording("SN-F2")
        // the upload platform can't be reached: the token request fails
        AbilityPlatformApiManager.BASE_URl = "http://127.0.0.1:1/ability/"
        val screen = finishScreen("SN-F2", "110101199003074514").get()
        waitFor("the retry question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Answers the dialog with its OK button, then runs the main looper's pending work before
        // the screen's business button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelnerex.ai.commonlib.R.id.sdk_btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.btn_business).performClick()

        assertTrue(status.isEmpty())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The extra defaults to 0, so a missing extra can't pass as the failure code.
        assertEquals(RecordCallback.RECORD_UPLOAD_FAILURE, shadowOf(screen).resultIntent.getIntExtra("record_result", 0))
    }
}
