package com.pelnerex.ai.dr.faceoperate

import android.app.Application
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The face engine behind its licence, which no file grants (the stand-in refuses every one). */
@RunWith(RobolectricTestRunner::class)
class FaceOperateHelperTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun initIsRefusedAndTheCallsAfterItTakeTheirFailurePath() {
        val helper = FaceOperateHelper()
        val face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)

        assertFalse(helper.init(app, null))
        assertFalse(helper.isInited())
        // a second helper is not let in on the first one's failed start
        assertFalse(FaceOperateHelper().init(app, FaceOperateConfig.Builder().licenseName("any.lic").build()))
        assertEquals(102, helper.faceDetect(face).retCode)
        assertEquals(102, helper.faceDetectAfterCorrect(face).retCode)
        assertEquals(102, helper.faceCorrect(face).retCode)
        assertEquals(-1.0, helper.faceCompare("token-a", "token-b"), 0.0)
        assertEquals(101, helper.faceDetect(null).retCode)
    }
}
