package com.pelnerex.ai.commonlib

import android.content.Context
import android.os.Looper
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The SDK configured with the app's sdk_* settings, its platform on the stand-in [server]. */
fun configureSdk(app: Context, server: StubServer) =
    DoubleRecordConfig.initBaseInfo(app, server.baseUrl() + "sdk/",
        app.getString(com.prirelix.trust.R.string.sdk_merchant_code),
        app.getString(com.prirelix.trust.R.string.sdk_merchant_key))

/** Waits for [done], running the main looper meanwhile; fails with "timed out: [what]" after [seconds]. */
fun await(what: String, seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
