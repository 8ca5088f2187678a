/*
 * Exercises the SDK's network layer against a StubServer whose files live in a temporary folder.
 * Before each test, initBaseInfo starts the server on a free port and configures the SDK, and stop
 * closes the server afterwards. The calls are asynchronous, so each test stores the callback's
 * outcome in a local variable and waits with await, which runs the main looper until the outcome
 * arrives or 15 seconds pass. Results are checked against the files the server wrote under its
 * dir: an upload through ApiManager, a round trip through UpAndDownUtils, a 404 reaching
 * onFailure, and log files shipped by DoubleRecordConfig.uploadLogFile.
 */
package com.pelnerex.ai.commonlib

import android.app.Application

import com.pelnerex.ai.commonlib.api.ApiManager
import com.pelnerex.ai.commonlib.config.ChatConfig
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.net.OkHttpUtils
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.ai.commonlib.utils.UpAndDownUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.io.File

/** The SDK's configuration step and its calls to the platform (the stand-in in stubs/). */
@RunWith(RobolectricTestRunner::class)
class SdkApiTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun initBaseInfo() {
        // Port 0 picks a free port. The folder is where the server keeps uploads, which the tests
        // read back through server.dir.
        server = StubServer.start(0, tmp.newFolder("server"))
        // the shipped settings, with the base URL on the stand-in's free port
        configureSdk(app, server)
    }

    @After
    fun stop() = server.close()

    private fun await(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 15, done)

    /**
     * Turns both BaseCallback outcomes into one lambda, a String on success and the Exception on
     * failure, so a test tells them apart by type.
     */
    private fun callback(result: (Any) -> Unit) = object : OkHttpUtils.BaseCallback<String>() {
        override fun onSuccess(response: String) = result(response)
        override fun onFailure(e: Exception) = result(e)
    }

    @Test
    fun anApiCallFetchesATokenThenGetsItsAnswer() {
        val file = File(app.filesDir, "note.txt").apply { writeText("hello platform") }
        var answer: Any? = null
        // After this call, ChatConfig.TOKEN is expected to begin with ChatConfig.ID_NUM and a dot,
        // so the test checks that a token was set as well as the upload.
        ApiManager.upload(app, hashMapOf("file" to file), callback { answer = it })
        await("upload") { answer != null }

        // On failure, answer holds an Exception, so the cast to String throws and fails the test
        // here.
        val data = JSONObject(answer as String).getJSONObject("data")
        assertTrue(ChatConfig.TOKEN.startsWith(ChatConfig.ID_NUM + "."))
        // The server stores each upload under ifs/, named by the fileId it returned, so reading
        // that file back shows the uploaded bytes arrived.
        assertEquals("hello platform", File(server.dir, "ifs/" + data.getString("fileId")).readText())
    }

    @Test
    fun upAndDownUtilsUploadsAFileAndDownloadsItAgain() {
        // Byte i is i.toByte(), which wraps past 127. For example, index 200 becomes -56, so every
        // byte value appears in the content.
        val source = File(app.filesDir, "contract.pdf").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        val utils = UpAndDownUtils(app)
        var fileId: String? = null
        var copy: String? = null
        val failed = StringBuilder()
        // Both callbacks append here, so failures from either step are recorded and both waits
        // below end early.
        val fail = { code: Int, msg: String -> failed.append("$code $msg") }
        utils.uploadFile(source.path, object : UpAndDownUtils.Callback {
            override fun onSuccess(id: String) { fileId = id }
            override fun onFail(code: Int, msg: String) { fail(code, msg) }
            override fun onProgress(progress: Int) {}
        })
        // Ends on either outcome. The download still runs if the upload failed, with a null
        // fileId, and the check against "" below then shows the failure text.
        await("upload") { fileId != null || failed.isNotEmpty() }
        utils.downloadFile(fileId, "copy.pdf", object : UpAndDownUtils.Callback {
            override fun onSuccess(path: String) { copy = path }
            override fun onFail(code: Int, msg: String) { fail(code, msg) }
            override fun onProgress(progress: Int) {}
        })
        await("download") { copy != null || failed.isNotEmpty() }

        // Comparing with "" puts the code and message of any failure into the assertion output.
        assertEquals("", failed.toString())
        assertTrue(source.readBytes().contentEquals(File(copy!!).readBytes()))
    }

    @Test
    fun aServerErrorReachesOnFailure() {
        var answer: Any? = null
        // a file that the platform does not hold: it answers 404
        OkHttpUtils.getInstance().get(app, ChatConfig.getTTSFile() + "/no-such-file", callback { answer = it })
        await("answer") { answer != null }

        // Per this assertion, a non-success status reaches onFailure as an Exception whose message
        // is errorcode= followed by the status.
        assertEquals("errorcode=404", (answer as Exception).message)
    }

    @Test
    fun uploadLogFileShipsEachLogAndDeletesIt() {
        // mkdirs because the log folder may not exist yet. The file name without .txt is expected
        // back as serialNumber.
        val log = File(MsFileUtils.getLogFolder(), "SN20260101.txt").apply { parentFile!!.mkdirs(); writeText("a log line") }
        // The server appends one JSON line per log report here, so last() takes the newest one.
        val reports = File(server.dir, "log-reports.txt")
        DoubleRecordConfig.uploadLogFile()
        // Waits for both effects, the deletion and the report, since either may come first.
        await("log shipped") { !log.exists() && reports.exists() }

        val report = JSONObject(reports.readLines().last())
        assertEquals("SN20260101", report.getString("serialNumber"))
        // logInfo contains "fileId:" followed by word characters. Group 1 is that id, which names
        // the uploaded copy under ifs/.
        val fileId = Regex("fileId:(\\w+)").find(report.getString("logInfo"))!!.groupValues[1]
        assertEquals("a log line", File(server.dir, "ifs/$fileId").readText())
        assertFalse(log.exists())
    }
}
