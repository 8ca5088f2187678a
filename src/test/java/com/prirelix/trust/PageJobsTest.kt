/*
 * Exercises the JsBridge that MainActivity registers on its WebView as "android", calling its
 * methods with the JSON strings a page would send. Each test builds a fresh StubServer in a
 * temporary folder, points Downloader.baseUrl at it and starts MainActivity. Answers come back as
 * javascript: URLs loaded into the WebView, which the tests read from the shadow's lastLoadedUrl.
 * Picked files, chooser results and camera output are fed in through the activity shadow's
 * receiveResult, and uploads are counted by the entries in server.dir.
 */
package com.prirelix.trust

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.SurfaceView
import android.webkit.WebView
import android.widget.ProgressBar
import app.bridge.JsBridge
import com.prirelix.trust.activity.CameraActivity
import com.prirelix.trust.activity.MainActivity
import network.Downloader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

/** The page's jobs, called through JsBridge as the page calls them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PageJobsTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private lateinit var web: ShadowWebView
    private lateinit var bridge: JsBridge
    /**
     * JUnit builds a new instance for each test, so each test gets its own temporary directory and
     * server folder.
     */
    private val files = Files.createTempDirectory("page").toFile()

    @Before
    fun setUp() {
        server = StubServer.start(0, File(files, "server"))
        Downloader.baseUrl = server.baseUrl()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = shadowOf(activity.findViewById<WebView>(R.id.wv))
        bridge = web.getJavascriptInterface("android") as JsBridge
    }

    @After
    fun tearDown() = server.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so callbacks posted from
     * background threads run. It fails with "timed out" instead of hanging.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun page(callback: String): String {
        // Waits until the last loaded URL calls the named JavaScript function, then returns that
        // whole URL for the asserts.
        waitFor { web.lastLoadedUrl.startsWith("javascript:$callback(") }
        return web.lastLoadedUrl
    }

    /**
     * extra is pasted right after the opening brace, so it must end with a comma, as in
     * "\"codeType\":\"4\",". fileSize is sent as a string and defaults to 10.
     */
    private fun args(path: String, fileSize: Int = 10, extra: String = "") =
        """{$extra"type":"idcard","token":"tk","path":"$path","fileSize":"$fileSize","fileType":"image","fileAmount":"9"}"""

    private fun image(name: String, width: Int, height: Int): File {
        val out = ByteArrayOutputStream()
        // Encodes a blank bitmap as JPEG at quality 90, so the file is a decodable image of the
        // given size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return File(files, name).apply { writeBytes(out.toByteArray()) }
    }

    @Test
    fun permissionResultsReachThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        bridge.requestPhotoPermission("{}")
        idle()
        // With CAMERA already granted, the answer arrives without a permission request and carries
        // photo 1.
        assertEquals("""javascript:impowerCallback('{"Code":1,"IsAlone":0,"Body":{"photo":1},"Msg":""}')""", web.lastLoadedUrl)

        bridge.requestRecordingPermission("{}")
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions.single())
        // Answering the request as denied becomes recording 0 in the page callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("""javascript:impowerCallback('{"Code":1,"IsAlone":0,"Body":{"recording":0},"Msg":""}')""", web.lastLoadedUrl)
    }

    @Test
    fun galleryPickOfTwoImagesIsUploadedAndTheAnswerReachesThePage() {
        bridge.openGalleryPicker(args("upload/photo", extra = "\"codeType\":\"4\","))
        idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val picked = Intent().apply {
            // newRawUri with an empty label holds the first image; the second is added as another
            // item, giving two URIs for the multiple pick.
            clipData = ClipData.newRawUri("", Uri.fromFile(image("a.jpg", 8, 8)))
            clipData!!.addItem(ClipData.Item(Uri.fromFile(image("b.jpg", 8, 8))))
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)

        val answer = page("photoSelectCallback")
        // The answer is passed as the assert message so a failure shows the whole callback URL.
        // The quotes appear escaped because the JSON sits inside a quoted JavaScript string.
        assertTrue(answer, answer.contains("""\"Code\":1""") && answer.contains("/upload/photo"))
        // codeType 4 sent in the arguments comes back as ocrType 4.
        assertTrue(answer.contains("a.jpg") && answer.contains("b.jpg") && answer.contains("""\"ocrType\":\"4\""""))
        // Two entries in server.dir, one for each uploaded image.
        assertEquals(2, server.dir.list()!!.size)
    }

    @Test
    fun aFileOverThePageLimitIsRefusedWithoutUpload() {
        // A fileSize of 1 is sent as the limit; the 1 MiB file chosen below is over it, so the
        // result is refused with a toast.
        bridge.openFileChooser(args("upload/file", fileSize = 1))
        idle()
        val choose = shadowOf(activity).nextStartedActivityForResult
        val big = File(files, "big.pdf").apply { writeBytes(ByteArray(1024 * 1024)) }
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(big)))
        idle()
        assertEquals("请上传小于10M的文件！", ShadowToast.getTextOfLatestToast())
        // The sleep gives any upload time to reach the server before the empty directory is
        // checked.
        Thread.sleep(200)
        assertEquals(0, server.dir.list()!!.size)
    }

    @Test
    fun codeCameraReturnsACroppedCardPhotoThatIsUploaded() {
        bridge.openCodeCamera(args("upload/ocr", extra = "\"codeType\":\"2\","))
        idle()
        val start = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, start.intent.component!!.className)
        assertEquals("1", start.intent.getStringExtra("sensortype"))

        val camera = Robolectric.buildActivity(CameraActivity::class.java, start.intent).setup().get()
        // surfaceCreated is called directly with the view's holder before a picture is passed in.
        camera.surfaceCreated(camera.findViewById<SurfaceView>(R.id.surfaceView).holder)
        // The 1000x800 shot is handed over as if the camera took it. The result must be cropped to
        // about 1.6:1 and be no wider than targetWidth.
        camera.onPictureTaken(image("shot.jpg", 1000, 800).readBytes(), null)
        waitFor { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val result = shadowOf(camera).resultIntent
        val cropped = BitmapFactory.decodeFile(result.getStringExtra("path"))
        // Width over height must be 1.6 within 0.02; for example, 800x500 passes.
        assertEquals(1.6f, cropped.width.toFloat() / cropped.height, 0.02f)
        assertTrue(cropped.width <= start.intent.getIntExtra("targetWidth", 0))

        // Handing the camera's result intent back to MainActivity starts the upload whose answer
        // reaches codePhotoCallback.
        shadowOf(activity).receiveResult(start.intent, Activity.RESULT_OK, result)
        val answer = page("codePhotoCallback")
        assertTrue(answer, answer.contains("""\"ocrType\":\"2\""""))
        assertEquals(1, server.dir.list()!!.size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun codeCameraChoosesTheSizesOfTheScreensShape() {
        bridge.openCodeCamera(args("upload/ocr", extra = "\"codeType\":\"2\","))
        idle()
        val start = shadowOf(activity).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CameraActivity::class.java, start.intent).setup().get()
        camera.surfaceCreated(camera.findViewById<SurfaceView>(R.id.surfaceView).holder)
        // a 720x1280 screen; the camera's widest preview is 4:3, its only picture size 16:9
        val parameters = camera.camera.parameters
        parameters.set("preview-size-values", "640x480,1920x1080,2560x1920")
        parameters.set("picture-size-values", "1920x1080")

        assertTrue(camera.setBestSize())
        // 1920x1080 is chosen over the larger 4:3 2560x1920, matching the 16:9 picture size.
        assertEquals(1920, camera.camera.parameters.previewSize.width)
    }

    @Test
    fun updateShowsProgressThenInstallsTheApkAFailureIsToastedAndAnAddressLoads() {
        // 100000 bytes served as files/app.apk; the progress bar must reach 100.
        File(server.dir, "app.apk").writeBytes(ByteArray(100_000))
        bridge.updateApp("""{"url":"${server.baseUrl()}files/app.apk"}""")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI's authority equals the package name.
        assertEquals("com.prirelix.trust", install.data!!.authority)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals(100, popup.contentView.findViewById<ProgressBar>(R.id.loading).progress)
        // Once the download completes, the progress popup is no longer showing, though it is still
        // the latest popup.
        assertFalse(popup.isShowing)

        // No file of that name was written under server.dir, so the download fails and the toast
        // checked below appears.
        bridge.updateApp("""{"url":"${server.baseUrl()}files/missing.apk"}""")
        waitFor { ShadowToast.getTextOfLatestToast() == "更新失败，请重新下载" }

        bridge.loadUrl("""{"address":"https://app.portal.example/news"}""")
        idle()
        assertEquals("https://app.portal.example/news", web.lastLoadedUrl)
    }

    @Test
    fun deviceInfoAndTheKeyValueStore() {
        val info = JSONObject(bridge.getDeviceInfo("{}"))
        assertEquals(activity.resources.displayMetrics.widthPixels, info.getInt("screenWidth"))
        // systemModel is the brand and model joined by one space.
        assertEquals("${Build.BRAND} ${Build.MODEL}", info.getString("systemModel"))

        bridge.setItem("""{"key":"name","value":"v1"}""")
        // An empty value leaves the stored v1 in place, and an unknown key reads back as an empty
        // string.
        bridge.setItem("""{"key":"name","value":""}""")
        assertEquals("v1", bridge.getItem("""{"key":"name"}"""))
        assertEquals("", bridge.getItem("""{"key":"unknown"}"""))
    }
}
