/*
 * Starts the three on-device reads of MsOCR (the ID card front, its back and the bank card) from
 * one builder and a Robolectric host activity, and checks that each ends in the init-failure
 * answer. Each start opens MsOCRActivity, which the test builds from the started intent and finds
 * already finishing after setup. The test then idles the main looper, so each answer reaches the
 * shared list before the next start, and results[0], [1] and [2] follow the order of the starts
 * list.
 */
package com.pelnerex.ai.ocr.standard

import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.pelnerex.ai.ocr.standard.model.BankCardResponse
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse
import com.pelnerex.ai.ocr.standard.model.IdCardResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The card reads on the device, up to the OCR engine's licence. In the default sandbox, as the
 * other tests that load the native engines' stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class MsOcrTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a callback for any response type that appends each answer to the caller's list. The
     * cast to Parcelable throws a ClassCastException if a response type does not implement it.
     */
    private fun <T> callback(results: MutableList<Parcelable>) = object : MsOCR.CallBack<T> {
        override fun onResponse(response: T) {
            results.add(response as Parcelable)
        }
    }

    @Test
    fun eachOnDeviceReadEndsInTheInitFailureUnderTheRefusedLicence() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MsOCR.lastLastTime = 0L // a fresh start of the app: no earlier start within the re-entry guard
        val results = mutableListOf<Parcelable>()
        val ocr = MsOCR.builder()
        val starts = listOf<() -> Unit>(
            { ocr.startIdCardOCR(host, callback<IdCardResponse>(results)) },
            { ocr.startIdCardBackOCR(host, callback<IdCardBackResponse>(results)) },
            { ocr.startBankCardOCR(host, callback<BankCardResponse>(results)) })
        for (start in starts) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the re-entry guard
            start()
            // The screen is built from the intent the start just fired. isFinishing being true
            // right after setup shows the read gave up before any camera step.
            assertTrue(Robolectric.buildActivity(MsOCRActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().isFinishing)
            // Runs what the finishing screen left queued on the main looper, so its answer is
            // delivered now and lands at the index of this start.
            shadowOf(Looper.getMainLooper()).idle()
        }

        val front = results[0] as IdCardResponse
        val back = results[1] as IdCardBackResponse
        val bank = results[2] as BankCardResponse
        // All three reads answer 1001, but only the front's message and empty data are checked.
        assertEquals(listOf(1001, 1001, 1001), listOf(front.code, back.code, bank.code))
        assertEquals("SDK初始化异常", front.message)
        assertEquals(null, front.data)
    }
}
