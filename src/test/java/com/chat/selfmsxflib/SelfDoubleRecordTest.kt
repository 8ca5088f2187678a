/*
 * Robolectric tests drive SelfDoubleRecord, the recording entry screen, through its first steps
 * against a local StubServer, reading its answers as RecordCallback codes and messages. The screen
 * is started either by the web page's JsBridge inside MainActivity or directly through
 * SelfDoubleRecord.start. The top-level helpers are also used by other tests in this package: one
 * stores an ID-card photo on the server, one starts the screen and routes its results to a lambda,
 * and one pushes the flow past liveness by calling the presenter's identity check directly. Each
 * test gets a fresh server in a temporary folder, SDK settings pointing at it, and audio and
 * camera permissions.
 */
package com.chat.selfmsxflib

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.webkit.WebView
import app.bridge.JsBridge
import cn.tee3.manager.service.EngineConfigure
import com.chat.selfmsxflib.activity.SelfDoubleRecord
import com.chat.selfmsxflib.entity.OrderModel
import com.pelnerex.ai.commonlib.bean.InterchangeBean
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.SystemUtils
import com.pelnerex.localrec.lib.ChatManagerSDK
import com.pelnerex.localrec.lib.mvp.presenter.DoubleRecordPresenter
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowBuild
import stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File

/** An ID card photo that the platform on [server] holds, by its file id. */
fun platformPhoto(server: StubServer, id: String): String {
    // The photo is a 64 by 40 light-grey JPEG at quality 90.
    val out = ByteArrayOutputStream()
    Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
        .compress(Bitmap.CompressFormat.JPEG, 90, out)
    // The folder is created first because writeBytes doesn't create missing parent folders.
    File(server.dir, "ifs").mkdirs()
    File(server.dir, "ifs/$id").writeBytes(out.toByteArray())
    return id
}

/** SelfDoubleRecord as the SDK's caller starts it, from [host], for [order], its answers given to [onResult]. */
fun startRecording(host: Activity, product: String, order: OrderModel = OrderModel(), onResult: (Int, String) -> Unit): SelfDoubleRecord {
    // A null value yields null, so listOfNotNull below leaves out any variable the order lacks,
    // such as a missing certificate number or front photo.
    fun variable(code: String, value: String?) = value?.let { InterchangeBean.Variable().apply { variableCode = code; this.value = it } }
    val customer = InterchangeBean().apply {
        role = "客户"; roleNum = "1"
        variable = listOfNotNull(variable("[idCard.name]", "张三"), variable("[idCard.cardNumber]", order.certificateNo),
            variable("[idCard.frontFileId]", order.idCardFront))
    }
    // apply changes the caller's order, so the same object passed to start and later reused by a
    // test carries this uuid, scene code and product number; the uuid matches the one passed to
    // start.
    order.apply { uuid = "U-1002"; sceneCode = "0002"; productNo = product }
    SelfDoubleRecord.start(host, product, "", "", arrayListOf(customer), false, "U-1002", 2, order,
        object : RecordCallback {
            // Status updates are ignored; only final results reach onResult.
            override fun onCallBackStatus(flag: Int, message: String) {}
            override fun onRecordResult(flag: Int, message: String) = onResult(flag, message)
        })
    // start only asks host to launch the screen; Robolectric records that launch instead of
    // running it, so the screen is built here from the recorded intent. Reading
    // nextStartedActivityForResult also consumes it.
    val intent: Intent = shadowOf(host).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(SelfDoubleRecord::class.java, intent).setup().get()
}

/**
 * [screen], stopped at the face licence that the device refuses, goes on behind it as a passed
 * liveness check does: the identity check of [order]'s customer with the live photo.
 */
fun passLiveness(screen: SelfDoubleRecord, order: OrderModel) =
    DoubleRecordPresenter(screen, screen).idAuth(hashMapOf("identNo" to order.certificateNo, "chinNm" to order.userName, "picture" to "bGl2ZQ=="))

/** The self-service recording started from the page, and SelfDoubleRecord's early steps against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SelfDoubleRecordTest {

    // A fresh folder per test holds the server's files and is deleted afterwards.
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        // The server starts before configure, because configure passes it to configureSdk.
        server = StubServer.start(0, tmp.newFolder("server"))
        configure()
        // Granted up front so the flow doesn't stop at the permission prompt;
        // theBackButtonCancelsWith1008 denies them again to stop there on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    // Runs after every test, including failed ones, so no server outlives its test.
    @After
    fun stop() = server.close()

    /** The app's settings, with the platform on the stand-in's free port. */
    private fun configure() = configureSdk(app, server)

    // Allows 20 here, against the 30 used by the other test classes.
    private fun waitFor(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 20, done)

    @Test
    fun thePageStartsTheRecordingAndHearsTheRefusedFaceLicenceThenTheDeviceCheckPastTheRoomEngine() {
        // a server-recorded product on a device the platform refuses
        ShadowBuild.setBrand("NOKIA")
        // MainActivity's WebView exposes the JsBridge under the name android, and that bridge is
        // what the page calls.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(main.findViewById<WebView>(R.id.wv))
        val bridge = web.getJavascriptInterface("android") as JsBridge
        val front = platformPhoto(server, "front0001")
        // Calls the bridge as the page would, with a JSON order whose idCardFront names the photo
        // just stored on the server.
        bridge.startLocalRecord("""{"certificateNo":"110101199003074514","customerType":"1","expectedRate":"3.2",
            "idCardBack":"","idCardFront":"$front","isExclusive":"0","prodPeriodName":"一年","prodPeriodNo":"P12",
            "productName":"稳健理财","productNo":"HBXT001","sceneCode":"0002","userName":"张三","uuid":"U-1001",
            "roomId":0,"phoneNumber":"13800138000","address":"北京","sex":"男","validEnd":"2030-01-01"}""")
        // Runs the posted main-thread work so the bridge's activity start is recorded before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle()
        // Applies the settings that point at the server again, after the page's call has run.
        configure()

        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelfDoubleRecord::class.java.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(SelfDoubleRecord::class.java, started.intent).setup().get()
        // The screen answers the page by loading a javascript: URL whose argument is a JSON string
        // literal. Wrapping that literal as the value v of an object lets JSONObject unquote it,
        // and the unquoted text is then parsed as the answer. For example,
        // localRecordCallback("{\"Code\":1}") becomes {"v":"{\"Code\":1}"} and then {"Code":1}.
        // The function returns null until such a URL is the last one loaded.
        fun answer(): JSONObject? {
            val quoted = web.lastLoadedUrl?.takeIf { it.startsWith("javascript:localRecordCallback(") } ?: return null
            return JSONObject(JSONObject("{\"v\":" + quoted.removePrefix("javascript:localRecordCallback(").removeSuffix(")") + "}").getString("v"))
        }
        waitFor("the page's answer") { answer() != null }
        // The first answer is the refused face licence, which arrives as RECORD_PARAM_ERROR.
        assertEquals(RecordCallback.RECORD_PARAM_ERROR, answer()!!.getInt("Code"))
        assertEquals("系统出现一点小问题，请重试！", answer()!!.getString("Msg"))

        // past the face licence: the room engine logs in with the app's room-server settings, then the device check answers
        passLiveness(screen, OrderModel().apply { certificateNo = "110101199003074514"; userName = "张三" })
        // The wait is for the code to change, not for any answer, because the earlier answer stays
        // as the last loaded URL until a new one replaces it.
        waitFor("the device check's answer") { answer()!!.getInt("Code") != RecordCallback.RECORD_PARAM_ERROR }
        assertEquals(RecordCallback.RECORD_DEVICE_NOT_SUPPORT, answer()!!.getInt("Code"))
        assertEquals("当前设备不支持视频双录，请更换设备", answer()!!.getString("Msg"))
    }

    @Test
    fun aSpecialPhoneIsMarkedAndAnUnknownProductEndsWith1003() {
        // The device's brand and model are set for this test.
        ShadowBuild.setBrand("OPPO")
        ShadowBuild.setModel("PDEM30")
        // The flag is cleared first, so the assertion below shows that starting the flow marked
        // this device, not a value left by another test.
        SystemUtils.setSpecialPhone(false)
        val results = mutableListOf<Pair<Int, String>>()
        // A bare Activity hosts the start, and the product number is one the server holds no rule
        // for.
        startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), "NO-SUCH-PRODUCT") { f, m -> results.add(f to m) }
        waitFor("the product rule's answer") { results.isNotEmpty() }

        assertTrue(SystemUtils.isSpecialAdaptationModel())
        // single fails if the flow answered more than once, so the unknown product must end it
        // with exactly one answer.
        assertEquals(RecordCallback.RECORD_SDK_FAIL to "产品规则获取失败", results.single())
    }

    @Test
    fun theBackButtonCancelsWith1008() {
        // the flow waits at the permission prompt, where the user goes back
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val results = mutableListOf<Pair<Int, String>>()
        val screen = startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), "HBXT001") { f, m -> results.add(f to m) }
        // The denied permissions make the screen request them; that request shows the flow is
        // waiting at the prompt.
        waitFor("the permission prompt") { shadowOf(screen).lastRequestedPermission != null }
        screen.findViewById<android.view.View>(com.chat.selfmsxflib.R.id.self_sdk_img_back).performClick()

        // first, not single: the cancel has to be the first answer, whatever may follow it.
        assertEquals(RecordCallback.RECORD_CANCEL to RecordCallback.MESSAGE_CANCEL, results.first())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aServerRecordedProductLogsTheRoomEngineInBeforeTheDeviceCheckALocalOneGoesStraightToIt() {
        // a device the platform refuses: the flow ends at the device check's answer
        ShadowBuild.setBrand("NOKIA")
        val front = platformPhoto(server, "front0002")
        // The room engine's login reads these room-server settings: the server's santi path and
        // fixed keys.
        DoubleRecordConfig.setRemoteInfo(app, server.baseUrl() + "santi/", "room-access-key", "room-secret-key")
        // Each pair is a product and whether it is recorded on the server, so one loop checks both
        // orders of steps.
        for ((product, serverRecorded) in listOf("HBXT001" to true, "HBXT002" to false)) {
            // Releasing the SDK singleton keeps the second pass from starting with the first
            // pass's engine state.
            ChatManagerSDK.getInstance().release()
            val results = mutableListOf<Pair<Int, String>>()
            // Stays null until the device check answers; the callback then records whether the
            // engine was logged in at that moment.
            var loggedInAtTheCheck: Boolean? = null
            val order = OrderModel().apply { certificateNo = "110101199003074514"; userName = "张三"; idCardFront = front }
            val screen = startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), product, order) { flag, message ->
                if (flag == RecordCallback.RECORD_DEVICE_NOT_SUPPORT) loggedInAtTheCheck = EngineConfigure.getInstance().isWorking
                results.add(flag to message)
            }
            // The first result is the refused face licence, after which liveness is passed by
            // hand.
            waitFor("the refused face licence") { results.isNotEmpty() }
            passLiveness(screen, order)
            waitFor("the device check's answer") { loggedInAtTheCheck != null }

            // The product is the assertion's message, so a failure names the pass that broke.
            assertEquals(product, serverRecorded, loggedInAtTheCheck)
            assertEquals(RecordCallback.RECORD_DEVICE_NOT_SUPPORT to "当前设备不支持视频双录，请更换设备", results.last())
            // leaving, a server-side recording logs the engine out
            assertFalse(EngineConfigure.getInstance().isWorking)
        }
    }
}
