/*
 * Exercises the page's remoteRecord bridge call against AnyChatCoreSDK, whose Connect opens a real
 * TCP connection to each test's loopback ServerSocket. Mode 0 opens a video screen and reports its
 * ending, mode 1 runs a network test, and mode 2 copies a file as an upload. An unreachable port
 * reports a failure. record() sends a call and takes the started activity, and page() waits for
 * the JavaScript callback loaded into the WebView and parses its argument.
 */
package com.prirelix.trust.utlis

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import app.bridge.JsBridge
import com.bairuitech.anychat.AnyChatCoreSDK
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import com.prirelix.trust.activity.ServerVideoRecordActivity
import com.prirelix.trust.activity.SingleSelfVideoActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration

/** The page's remote-record call (AnyChatUtlis over the AnyChat stand-in) in modes 0, 1 and 2. */
@RunWith(RobolectricTestRunner::class)
class AnyChatUtlisTest {
    /** The media server's place: the stand-in SDK only needs it to take the connection. */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    /**
     * Set anew by setUp() before each test, so every test starts from a freshly created
     * MainActivity.
     */
    private lateinit var activity: MainActivity
    private lateinit var web: ShadowWebView
    private lateinit var bridge: JsBridge

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = shadowOf(activity.findViewById<WebView>(R.id.wv))
        bridge = web.getJavascriptInterface("android") as JsBridge
    }

    @After
    fun tearDown() = server.close()

    /**
     * Polls done for up to 10 s. Each round sleeps 20 ms of real time for the SDK's background
     * threads, then runs 100 ms of main-looper work, where the SDK posts its events.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The JSON the page's function was called with (AnyChatUtlis writes it as \u escapes). */
    private fun page(function: String): JSONObject {
        waitFor { web.lastLoadedUrl.startsWith("javascript:$function('") }
        // Takes the text between the first (' and the last ') of the URL. Each backslash-u
        // followed by four lowercase hex digits then becomes that character before JSON parsing.
        val arg = web.lastLoadedUrl.substringAfter("('").substringBeforeLast("')")
        return JSONObject(Regex("\\\\u([0-9a-f]{4})").replace(arg) { it.groupValues[1].toInt(16).toChar().toString() })
    }

    private fun popupShowing() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true

    private fun record(json: String): Intent {
        // The ip and port point at the ServerSocket; json supplies the remaining fields without
        // braces of its own.
        bridge.remoteRecord("""{"ip":"127.0.0.1","port":"${server.localPort}",$json}""")
        // peek leaves the intent in place, so the nextStartedActivity below still returns it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertFalse(popupShowing())
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aRemoteCallWithThePagesVideoSettingsOpensTheVideoScreenAndEndingItReachesThePage() {
        val start = record(""""mode":0,"roomId":7,"isAlone":0,"userName":"u1","actionCf":{"isHomeBtnHidden":"1","isCameraFlip":"0"},"vedioCf":{"isServerCf":0,"solution":1}""")
        assertEquals(ServerVideoRecordActivity::class.java.name, start.component!!.className)
        assertTrue(start.getBooleanExtra("isHomeBtnHidden", false))
        assertEquals(640, AnyChatCoreSDK.GetSDKOptionInt(38))
        assertEquals(480, AnyChatCoreSDK.GetSDKOptionInt(39))

        val call = Robolectric.buildActivity(ServerVideoRecordActivity::class.java, start).setup().get()
        // Hanging up asks for confirmation. Pressing sumbit_btn in the latest dialog finishes the
        // call screen and sends the callback read below.
        call.findViewById<Button>(R.id.sRECall).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.sumbit_btn).performClick()
        assertTrue(call.isFinishing)
        val answer = page("anychatCallback")
        assertEquals(0, answer.getInt("Code"))
        assertEquals(0, answer.getInt("IsAlone"))
        assertEquals("用户已取消", answer.getString("Msg"))
    }

    @Test
    fun aSelfRecordingOpensItsScreenAndTheFinishedRecordingReachesThePage() {
        val start = record(""""mode":0,"roomId":3,"isAlone":1,"isLocal":1,"userName":"u2","vedioCf":{"requestId":"r1"},"watermark":{"text":"HBXT","isMarkTimestamp":"0"}""")
        assertEquals(SingleSelfVideoActivity::class.java.name, start.component!!.className)
        assertEquals("HBXT", start.getStringExtra("text"))

        val self = Robolectric.buildActivity(SingleSelfVideoActivity::class.java, start).setup().get()
        val button = self.findViewById<ImageButton>(R.id.singleVideo_Recording)
        button.performClick()
        // 2.5 s of Robolectric's clock passes on the main looper, so the timer shows two whole
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals("00:00:02", self.findViewById<android.widget.TextView>(R.id.SingleVideoRecordTime).text.toString())
        button.performClick()
        assertTrue(self.isFinishing)
        val answer = page("anychatCallback")
        assertEquals(1, answer.getInt("Code"))
        assertEquals(1, answer.getInt("IsAlone"))
        assertEquals("", answer.getString("Msg"))
    }

    @Test
    fun theNetworkTestRunsForItsTargetsAndReportsItsPacketLossRateToThePage() {
        // With 200 sent and 190 received, the expected Body works out as (200 - 190) / 200 = 0.05.
        AnyChatCoreSDK.SetSDKOptionInt(166, 200) // packets sent
        AnyChatCoreSDK.SetSDKOptionInt(164, 190) // packets received
        val begun = System.currentTimeMillis()
        bridge.remoteRecord("""{"mode":1,"ip":"127.0.0.1","port":"${server.localPort}","targetSpeed":2,"targetTimes":1}""")
        val answer = page("anychatCallback")
        assertTrue(System.currentTimeMillis() - begun >= 1000)
        assertEquals(2000, AnyChatCoreSDK.GetSDKOptionInt(162))
        assertEquals(1, answer.getInt("Code"))
        assertEquals("0.05", answer.getString("Body"))
        assertFalse(popupShowing())
    }

    @Test
    fun anUploadIsCopiedWithItsProgressAndAMissingFileIsReportedAsFailed() {
        val files = Files.createTempDirectory("anychat").toFile()
        // 3,000,000 bytes in a repeating pattern, so the byte comparison below catches a wrong
        // copy. At 64 KiB per read the copy takes 46 reads before progress is set to 100.
        val video = File(files, "r1.mp4").apply { writeBytes(ByteArray(3_000_000) { it.toByte() }) }
        bridge.remoteRecord("""{"mode":2,"ip":"127.0.0.1","port":"${server.localPort}","path":"${video.path}"}""")
        val answer = page("anychatUploadFileCallback")
        assertEquals(1, answer.getInt("Code"))
        assertEquals("r1.mp4", answer.getString("Body"))
        assertFalse(popupShowing())
        // The SDK copies to cache/AnyChat under the source file's name.
        assertTrue(video.readBytes().contentEquals(File(activity.cacheDir, "AnyChat/r1.mp4").readBytes()))

        // TransFile returns ERR_NO_SUCH_FILE for a path that is not a file, so no copy thread
        // runs.
        bridge.remoteRecord("""{"mode":2,"ip":"127.0.0.1","port":"${server.localPort}","path":"${files.path}/missing.mp4"}""")
        // page() alone would return at once on the earlier success URL, which starts with the same
        // function name. Waiting for the failure message's escaped text ensures the second
        // callback has arrived.
        waitFor { web.lastLoadedUrl.contains("u4e0a\\u4f20\\u5931\\u8d25") }
        val failed = page("anychatUploadFileCallback")
        assertEquals(0, failed.getInt("Code"))
        assertEquals("上传失败！", failed.getString("Msg"))
        assertFalse(popupShowing())
    }

    @Test
    fun aServerThatCannotBeReachedIsReportedToThePage() {
        val closedPort = server.localPort
        // Closing the socket first makes the SDK's connect fail, which it reports as
        // OnAnyChatConnectMessage(false).
        server.close()
        bridge.remoteRecord("""{"mode":0,"ip":"127.0.0.1","port":"$closedPort","roomId":7,"isAlone":0}""")
        val answer = page("anychatCallback")
        assertEquals(0, answer.getInt("Code"))
        assertEquals("网络链接失败", answer.getString("Msg"))
        assertFalse(popupShowing())
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }
}
