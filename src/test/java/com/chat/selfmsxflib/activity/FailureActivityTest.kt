/*
 * Robolectric tests of FailureActivity check that each of its three buttons finishes the screen
 * with its own result code, and that retrying removes the recording folder kept for the serial
 * number. The helper builds the screen with a message and a serial, clicks one button, reads the
 * result code and destroys the screen. Whether the hand-over button shows depends on the service
 * hours that handOverHours sets on the server before the screen is built.
 */
package com.chat.selfmsxflib.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import com.chat.selfmsxflib.R
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.MsFileUtils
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

/** The failure screen's three answers, and the recording's files it leaves behind. */
@RunWith(RobolectricTestRunner::class)
class FailureActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
    }

    @After
    fun stop() = server.close()

    /** The failure screen for [serial], answered with the button [id]: its result code. */
    private fun answer(serial: String, id: Int): Int {
        // Each call uses its own serial; only SN1 has a folder on disk, so only the retry has
        // files to remove.
        val intent = Intent(app, FailureActivity::class.java).putExtra("msg", "人脸比对失败").putExtra("serialNumber", serial)
        val controller = Robolectric.buildActivity(FailureActivity::class.java, intent).setup()
        controller.get().findViewById<View>(id).performClick()
        assertTrue(controller.get().isFinishing)
        val code = shadowOf(controller.get()).resultCode
        // Each screen is destroyed before the next call builds another.
        controller.destroy()
        return code
    }

    @Test
    fun retryCancelAndHandOverAnswerWithTheirCodesAndTheRecordingsFilesGo() {
        // The folder holds a file, so the check after the retry shows that a non-empty folder is
        // removed.
        val files = File(MsFileUtils.getRootFolder(), "current_SN1").apply { mkdirs() }
        File(files, "video.mp4").writeText("v")

        assertEquals(FailureActivity.RESULT_RESTART, answer("SN1", R.id.tv_call_again))
        assertFalse(files.exists())
        assertEquals(Activity.RESULT_CANCELED, answer("SN2", R.id.tv_cancel))

        handOverHours(app, open = false)
        // Built without extras, since only the button's visibility is read from this screen.
        val closed = Robolectric.buildActivity(FailureActivity::class.java).setup().get()
        assertEquals(View.GONE, closed.findViewById<View>(R.id.tv_to_remote).visibility)
        handOverHours(app, open = true)
        // The button is clicked only after the hours are open again, since the closed screen hides
        // it.
        assertEquals(FailureActivity.RESULT_SELF_TO_REMOTE, answer("SN3", R.id.tv_to_remote))
    }
}
