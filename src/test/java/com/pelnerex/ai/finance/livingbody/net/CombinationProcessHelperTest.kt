/*
 * Runs CombinationProcessHelper against a StubServer on a free port, which is started and
 * configured before each test and closed after it. process builds a FaceLivingRequestModel with a
 * base picture, name and id number, then calls helper.process on a live picture. It then polls
 * isCompleted while running the main looper, for up to 15 seconds. The pictures are two-tone 64x64
 * PNGs, so each test controls how alike the base and live faces are. responseRegion holds the
 * flow's status and per-step flags, which fillResponse copies into a LivingBodyResponse.
 */
package com.pelnerex.ai.finance.livingbody.net

import android.app.Application
import android.os.Looper
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The liveness check's server steps after a check: customer serial, face compare, police check, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CombinationProcessHelperTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun initBaseInfo() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
    }

    @After
    fun stop() = server.close()

    /** A 64x64 picture, bright where [bright] says. */
    private fun picture(name: String, bright: (Int, Int) -> Boolean): File {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        // Pixels where bright returns true get 0xF0E0D0, and all others get 0x202020.
        for (y in 0 until 64) for (x in 0 until 64) image.setRGB(x, y, if (bright(x, y)) 0xF0E0D0 else 0x202020)
        return tmp.newFile(name).also { ImageIO.write(image, "png", it) }
    }

    /**
     * lazy defers creating the file until a test first uses it, inside the test body where tmp's
     * folder exists.
     */
    private val base by lazy { picture("base.png") { x, _ -> x < 32 } }

    /**
     * type is passed as serverCapabilityType. The id number defaults to the one the valid-id test
     * expects to pass the police check.
     */
    private fun process(type: Int, live: File, idCard: String = "11010519491231002X"): CombinationProcessHelper {
        val model = FaceLivingRequestModel.Builder().serverCapabilityType(type).baseFaceImage(base.path)
            .name("张三").idcardNumber(idCard).build()
        val helper = CombinationProcessHelper(app, model)
        helper.process(live.path)
        val end = System.currentTimeMillis() + 15000
        while (!helper.isCompleted) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return helper
    }

    @Test
    fun theSameFaceAndAValidIdPassBothStepsAndFillTheResponse() {
        // The left half is bright like the base picture, plus one extra bright pixel at (40,40),
        // so the live picture is nearly but not exactly the base.
        val helper = process(3, picture("live.png") { x, y -> x < 32 || (x == 40 && y == 40) })
        val response = LivingBodyResponse("1000", "ok")
        helper.fillResponse(response)

        assertEquals(ResponseStatus.SUCCESS, helper.responseRegion.status)
        // The serial returned by the server is expected to start with "zz".
        assertTrue(response.data.customSerial.startsWith("zz"))
        assertTrue(response.data.isFaceCompareSuccess)
        assertTrue(response.data.isPoliceCheckSuccess)
        assertEquals(3, response.data.serverCapabilityType)
    }

    @Test
    fun theFirstFailingStepEndsTheFlowWithItsStatus() {
        // The top half is bright instead of the left half, so the face comparison is expected to
        // fail.
        val other = picture("other.png") { _, y -> y < 32 }
        // Type 1 stops at the failed comparison, so the police flag stays false.
        val compare = process(1, other)
        assertEquals(ResponseStatus.COMBINATION_PROCESS_FACECOMPARE_FAIL, compare.responseRegion.status)
        assertFalse(compare.responseRegion.isPoliceCheckSuccess)

        // The base picture itself passes the comparison, and the other id number makes the police
        // step fail.
        val police = process(3, base, idCard = "110105194912310021")
        assertTrue(police.responseRegion.isFaceCompareSuccess)
        assertEquals(ResponseStatus.POLICE_CHECK_FAIL, police.responseRegion.status)

        // With the server closed, the first network step, the customer serial, is expected to
        // fail. stop closes the server again after the test.
        server.close()
        assertEquals(ResponseStatus.CUSTOMER_SERIAL_NET_ERROR, process(1, base).responseRegion.status)
    }
}
