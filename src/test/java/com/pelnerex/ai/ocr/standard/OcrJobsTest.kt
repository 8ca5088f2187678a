/*
 * Tests the network card reader MsOCRNet against a StubServer, and BackgroundLogService posting
 * the usage log to it. Before each test the setup does four things: it gives the server a fresh
 * folder, grants camera and storage permissions, registers a back and a front camera with their
 * sensor orientations, and resets the reader's re-entry timestamp. takeAndSend is the path both
 * reader tests share. It starts a read, builds MsOCRNetActivity from the started intent and fires
 * the surface callbacks so the camera opens. It then feeds one preview frame between the shutter
 * click and the confirm click, and polls until the callback holds an answer.
 */
package com.pelnerex.ai.ocr.standard

import android.Manifest
import android.app.Application
import android.content.Intent
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import com.pelnerex.ai.ocr.standard.util.BackgroundLogService
import com.pelnerex.rco.camera.CameraHelper2
import com.pelnerex.rco.util.Md5Util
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import stubs.CardApi
import stubs.StubServer
import java.io.File
import java.time.Duration

/**
 * The card reader over the network, and the usage log. (The on-device read, which loads the native
 * engine, is in MsOcrTest: a JVM loads a native library into one of Robolectric's sandboxes only.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrJobsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var host: AppCompatActivity

    @Before
    fun start() {
        // TemporaryFolder gives each test its own root, so files the server stored in one test
        // never appear in the next.
        server = StubServer.start(0, tmp.newFolder("server"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // a phone's two cameras, their sensors turned a quarter from the screen
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // each test is a fresh start of the app: no earlier start within the re-entry guard
        MsOCRNet.lastLastTime = 0L
    }

    @After
    fun stop() = server.close()

    private fun <T> callback(results: MutableList<Parcelable>) = object : MsOCR.CallBack<T> {
        override fun onResponse(response: T) {
            results.add(response as Parcelable)
        }
    }

    /** The screen that the last start opened, built as the system would. */
    private fun <A : android.app.Activity> screen(type: Class<A>): A {
        // nextStartedActivity takes the intent off the shadow's queue, so each call sees a
        // different start. When nothing was started, the null fails already at this typed
        // assignment.
        val started: Intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        // Takes the activity through create, start and resume with the started intent, as the
        // system would deliver it.
        return Robolectric.buildActivity(type, started).setup().get()
    }

    private fun await(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 20, done)

    /** A shot of the card taken on MsOCRNetActivity, confirmed: the answer it hands back. */
    private fun takeAndSend(baseUrl: String): IdCardResponse {
        val results = mutableListOf<Parcelable>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the re-entry guard
        MsOCRNet.builder(baseUrl, "demo-app", "demo-secret", CardApi.publicKey())
            .startIdCardOCR(host, callback<IdCardResponse>(results))
        val screen = screen(MsOCRNetActivity::class.java)
        val holder = shadowOf(screen.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        // The fake holder does not call its callbacks by itself, so the test fires surfaceCreated
        // on each one. The next line expects exactly one CameraHelper2 among them, and single()
        // throws if there is none or more than one.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val camera = holder.callbacks.filterIsInstance<CameraHelper2>().single().camera
        val size = camera.parameters.previewSize
        screen.findViewById<View>(R.id.imgTakePhoto).performClick()
        // The frame is width*height*3/2 bytes, the size of a YUV 4:2:0 frame; a 640x480 preview,
        // for example, would take 460,800 bytes. It is filled with a repeating byte pattern and
        // fed after the shutter click, so the screen takes it as the shot.
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { (it % 251).toByte() })
        screen.findViewById<View>(R.id.imgPhotoOk).performClick()
        // The answer arrives asynchronously after the confirm click, so the test polls the list
        // instead of idling the looper.
        await("the answer") { results.isNotEmpty() }
        // single() fails if the callback answered more than once for this one read.
        return results.single() as IdCardResponse
    }

    @Test
    fun theNetworkReadGetsTheCardFromTheAiServer() {
        val answer = takeAndSend(server.baseUrl() + "ai")

        // A code of 1000 with data filled in is the successful read. Its imgPath must name a file
        // that exists and is not empty.
        assertEquals(1000, answer.code)
        val data = answer.data!!
        assertEquals("张三", data.name)
        assertEquals("11010519491231002X", data.idNumber)
        assertEquals("汉", data.nationality)
        assertTrue(File(data.imgPath).length() > 0)
    }

    @Test
    fun theNetworkReadEndsInTheInitFailureWhenTheServerIsDown() {
        val baseUrl = server.baseUrl() + "ai"
        // The server is closed before the read starts, so the reader cannot reach it. The reader's
        // answer must then be the init failure, with code 1001 and its message.
        server.close()

        val answer = takeAndSend(baseUrl)

        assertEquals(1001, answer.code)
        assertEquals("初始化异常", answer.message)
    }

    @Test
    fun theUsageLogServicePostsItsFile() {
        // create() runs only onCreate. onHandleWork is then called directly, so the upload runs
        // synchronously on the test thread and its results can be checked on the next line.
        val service = Robolectric.buildService(BackgroundLogService::class.java).create().get()
        service.onHandleWork(Intent()
            .putExtra("content", """{"code":"1000","orderNum":"A1"}""")
            .putExtra("isLocal", false)
            .putExtra("url", server.baseUrl() + "aicloud/sdk/idcard/point"))

        // The test expects the server to keep each upload in its usage-log folder as a .txt body
        // plus a .fields file. single() requires exactly one file of each kind.
        val stored = File(server.dir, "usage-log").listFiles()!!
        assertEquals("""{"code":"1000","orderNum":"A1"}""", stored.single { it.name.endsWith(".txt") }.readText())
        // The key field is the MD5 of the app's package name, and ocrType is false. Each field is
        // written as name=value on its own line.
        assertEquals("key=${Md5Util.md5(app.packageName)}\nocrType=false\n", stored.single { it.name.endsWith(".fields") }.readText())
        // After the post, the app's sdk-log folder must hold no file, so a log that was sent
        // leaves no local copy.
        assertEquals(0, app.getDir("sdk-log", 0).listFiles()!!.size)
    }
}
