/*
 * Follows the liveness check through PermissionActivity into LivingBodyActivity, from two entry
 * points: the JsBridge of MainActivity's WebView, and LivingBodyDetection called directly.
 * answerPermissions plays the user. It checks that the permission screen asked for camera and
 * storage, grants them only for PERMISSION_GRANTED, delivers the result, and returns the
 * LivingBodyActivity intent if one was started. On the granted path, the liveness screen finishes
 * and its result reaches the page as a javascript call. On the denied path, no screen starts and
 * the callback gets code 1099.
 */
package com.pelnerex.ai.finance.livingbody

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import app.bridge.JsBridge
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.prirelix.trust.R
import com.prirelix.trust.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The liveness check from the page and from the SDK's own call, up to the licence. */
@RunWith(RobolectricTestRunner::class)
class LivingBodyTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The order matters, because contentEquals compares it element by element with what the screen
     * requested.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The permission screen that the check opened, answered by the user with [results]: the liveness screen it starts. */
    private fun answerPermissions(started: Intent, results: Int): Intent? {
        assertEquals(PermissionActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, started).create().get()
        assertTrue(shadowOf(screen).lastRequestedPermission.requestedPermissions.contentEquals(permissions))
        // The grant is also recorded in the shadow application, so later permission checks agree
        // with the result delivered below.
        if (results == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*permissions)
        // Every entry in the result array carries the same value, so all three permissions are
        // granted or all are denied together.
        screen.onRequestPermissionsResult(11, permissions, IntArray(permissions.size) { results })
        idle()
        // Pops started intents until none is left and keeps the first LivingBodyActivity intent.
        // The result is null if none was started.
        return generateSequence { shadowOf(screen).nextStartedActivity }
            .firstOrNull { it.component?.className == LivingBodyActivity::class.java.name }
    }

    @Test
    fun thePageCheckGoesThroughPermissionsToTheScreenWhoseRefusedLicenceReachesThePage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(main.findViewById<WebView>(R.id.wv))
        // MainActivity's WebView exposes its JsBridge under the name "android".
        val bridge = web.getJavascriptInterface("android") as JsBridge
        // A request with empty image, id number and name, image type "2" and capability type 0.
        bridge.startLiveAuth("""{"baseFaceImage":"","baseFaceImageType":"2","idcardNumber":"","name":"","onlyFace":false,"serverCapabilityType":0}""")
        idle()

        val screen = answerPermissions(shadowOf(main).nextStartedActivity, PackageManager.PERMISSION_GRANTED)!!
        val live = Robolectric.buildActivity(LivingBodyActivity::class.java, screen).setup().get()
        idle()

        // The screen is expected to be finishing once the refused licence has been reported.
        assertTrue(live.isFinishing)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:liveAuthCallback("))
        // The callback's argument is a quoted JSON string, so it is wrapped as the value of "v" to
        // unquote it and then parsed again. For example, "{\"Code\":0}" becomes {"Code":0}.
        val quoted = web.lastLoadedUrl.removePrefix("javascript:liveAuthCallback(").removeSuffix(")")
        val answer = JSONObject(JSONObject("{\"v\":$quoted}").getString("v"))
        // The outer Code is 0, while the body carries code 1001 and Msg carries the init-failure
        // string.
        assertEquals(0, answer.getInt("Code"))
        assertEquals("1001", answer.getJSONObject("Body").getString("code"))
        assertEquals(app.getString(R.string.ms_live_error_msg_sdk_init_fail), answer.getString("Msg"))
    }

    @Test
    fun aDeniedCameraEndsTheCheckWith1099() {
        // Configured with the shipped sdk_base_url instead of a server, since this path is
        // expected to end at the permission screen.
        DoubleRecordConfig.initBaseInfo(app, app.getString(R.string.sdk_base_url),
            app.getString(R.string.sdk_merchant_code), app.getString(R.string.sdk_merchant_key))
        var result: LivingBodyResponse? = null
        LivingBodyDetection.builder().start(app, "order-1", FaceLivingRequestModel.Builder().build(),
            object : LivingBodyDetection.CallBack {
                override fun onResponse(bean: LivingBodyResponse) { result = bean }
            })
        idle()

        // start was given the Application, so the permission intent is taken from the
        // application's started activities.
        val next = answerPermissions(shadowOf(app).nextStartedActivity, PackageManager.PERMISSION_DENIED)

        // null means no LivingBodyActivity was started after the denial.
        assertEquals(null, next)
        assertEquals("1099", result!!.code)
    }
}
