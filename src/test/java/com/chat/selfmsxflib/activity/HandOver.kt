package com.chat.selfmsxflib.activity

import android.content.Context
import android.os.Looper
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime

/**
 * Sets the stand-in platform's service hours, open or closed now, and waits until
 * SelfToRemoteUtil holds the platform's answer: whether a person can take over now. The answer is
 * kept in a singleton, so a test whose screens read it sets it first.
 */
fun handOverHours(context: Context, open: Boolean) {
    val hours = Class.forName("stubs.AudioRecordApi")
    // open: the whole day; closed: an empty span
    hours.getDeclaredField("serviceOpens").apply { isAccessible = true }.set(null, if (open) LocalTime.MIN else LocalTime.NOON)
    hours.getDeclaredField("serviceCloses").apply { isAccessible = true }.set(null, if (open) LocalTime.MAX else LocalTime.NOON)
    // asked again each second until the answer has come
    val end = System.currentTimeMillis() + 30_000
    while (SelfToRemoteUtil.getInstance().isAbleToRemote() != open || SelfToRemoteUtil.getInstance().errorMsg == null) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        SelfToRemoteUtil.getInstance().getWorkTimeAndIsYc(context, "HBXT001")
        val next = System.currentTimeMillis() + 1000
        while (SelfToRemoteUtil.getInstance().errorMsg == null && System.currentTimeMillis() < next) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
