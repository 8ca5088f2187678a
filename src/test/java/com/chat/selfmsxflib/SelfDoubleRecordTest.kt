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
import com.chat.selfmsxflib.activity.SelfDoubleRecord
import com.chat.selfmsxflib.entity.OrderModel
import com.pelnerex.ai.commonlib.bean.InterchangeBean
import com.pelnerex.ai.commonlib.callback.RecordCallback
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.SystemUtils
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowBuild
import stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File

/** A11 and B1: the self-service recording started from the page, and SelfDoubleRecord's early steps against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SelfDoubleRecordTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun stop() = server.close()

    /** The app's settings, with the platform on the stand-in's free port. */
    private fun configure() = configureSdk(app, server)

    private fun waitFor(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 20, done)

    /** An ID card photo that the platform holds, by its file id. */
    private fun platformPhoto(id: String): String {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
        File(server.dir, "ifs").mkdirs()
        File(server.dir, "ifs/$id").writeBytes(out.toByteArray())
        return id
    }

    @Test
    fun thePageStartsTheRecordingAndHearsTheRefusedFaceLicence() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(main.findViewById<WebView>(R.id.wv))
        val bridge = web.getJavascriptInterface("android") as JsBridge
        val front = platformPhoto("front0001")
        bridge.startLocalRecord("""{"certificateNo":"110101199003074514","customerType":"1","expectedRate":"3.2",
            "idCardBack":"","idCardFront":"$front","isExclusive":"0","prodPeriodName":"一年","prodPeriodNo":"P12",
            "productName":"稳健理财","productNo":"HBXT001","sceneCode":"0002","userName":"张三","uuid":"U-1001",
            "roomId":0,"phoneNumber":"13800138000","address":"北京","sex":"男","validEnd":"2030-01-01"}""")
        shadowOf(Looper.getMainLooper()).idle()
        configure()

        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelfDoubleRecord::class.java.name, started.intent.component!!.className)
        Robolectric.buildActivity(SelfDoubleRecord::class.java, started.intent).setup()
        waitFor("the page's answer") { web.lastLoadedUrl?.startsWith("javascript:localRecordCallback(") == true }

        val quoted = web.lastLoadedUrl.removePrefix("javascript:localRecordCallback(").removeSuffix(")")
        val answer = JSONObject(JSONObject("{\"v\":$quoted}").getString("v"))
        assertEquals(RecordCallback.RECORD_PARAM_ERROR, answer.getInt("Code"))
        assertEquals("系统出现一点小问题，请重试！", answer.getString("Msg"))
    }

    /** SelfDoubleRecord as the SDK's caller starts it, from [host], with its answers in [results]. */
    private fun startRecording(host: Activity, product: String, results: MutableList<Pair<Int, String>>): SelfDoubleRecord {
        configure()
        val customer = InterchangeBean().apply {
            role = "客户"; roleNum = "1"
            variable = listOf(InterchangeBean.Variable().apply { variableCode = "[idCard.name]"; value = "张三" })
        }
        val order = OrderModel().apply { uuid = "U-1002"; sceneCode = "0002"; productNo = product }
        SelfDoubleRecord.start(host, product, "", "", arrayListOf(customer), false, "U-1002", 2, order,
            object : RecordCallback {
                override fun onCallBackStatus(flag: Int, message: String) {}
                override fun onRecordResult(flag: Int, message: String) {
                    results.add(flag to message)
                }
            })
        val intent: Intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(SelfDoubleRecord::class.java, intent).setup().get()
    }

    @Test
    fun aSpecialPhoneIsMarkedAndAnUnknownProductEndsWith1003() {
        ShadowBuild.setBrand("OPPO")
        ShadowBuild.setModel("PDEM30")
        SystemUtils.setSpecialPhone(false)
        val results = mutableListOf<Pair<Int, String>>()
        startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), "NO-SUCH-PRODUCT", results)
        waitFor("the product rule's answer") { results.isNotEmpty() }

        assertTrue(SystemUtils.isSpecialAdaptationModel())
        assertEquals(RecordCallback.RECORD_SDK_FAIL to "产品规则获取失败", results.single())
    }

    @Test
    fun theBackButtonCancelsWith1008() {
        // the flow waits at the permission prompt, where the user goes back
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val results = mutableListOf<Pair<Int, String>>()
        val screen = startRecording(Robolectric.buildActivity(Activity::class.java).setup().get(), "HBXT001", results)
        waitFor("the permission prompt") { shadowOf(screen).lastRequestedPermission != null }
        screen.findViewById<android.view.View>(com.chat.selfmsxflib.R.id.self_sdk_img_back).performClick()

        assertEquals(RecordCallback.RECORD_CANCEL to RecordCallback.MESSAGE_CANCEL, results.first())
        assertTrue(screen.isFinishing)
    }
}
