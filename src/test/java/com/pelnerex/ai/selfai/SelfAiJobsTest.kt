/*
 * Drives the selfai flows against a StubServer: the ID-card form with its scan screen, the network
 * read of a card front, the bank-card form with its shutter screen, the police check and the live
 * check. Setup configures the SDK for the server and grants permissions. It also marks external
 * storage as mounted while the SDK's root folder sits on no external volume, and registers two
 * cameras. The system never launches the screens here. Each test takes the started intent from a
 * shadow, builds the activity with open and hands results back with receiveResult, so the order of
 * these steps matters. Network answers arrive asynchronously and are polled with await.
 */
package com.pelnerex.ai.selfai

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.pelnerex.ai.commonlib.camera.CameraHelper
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.ai.selfai.activity.IdcardActivity
import com.pelnerex.ai.selfai.activity.IdcardScanActivity
import com.pelnerex.ai.selfai.entity.IDAndBankCardInfo
import com.pelnerex.ai.selfai.entity.lby.MSFaceCompareImageType
import com.pelnerex.ai.selfai.entity.lby.MSLiveCombModel
import com.pelnerex.ai.selfai.entity.lby.MSLiveStatus
import com.pelnerex.ai.selfai.model.BankCardResult
import com.pelnerex.ai.selfai.util.IdCardManagerUtil
import com.pelnerex.ai.selfai.util.OCRNetManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import stubs.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The ID-card and bank-card captures over the platform, its police check and live check. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelfAiJobsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var host: AppCompatActivity

    @Before
    fun start() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // as on a device: the SDK's files (in the app's own) are on no external volume
        ShadowEnvironment.setExternalStorageState(File(MsFileUtils.getRootFolder()), Environment.MEDIA_UNKNOWN)
        // a phone's two cameras, their sensors turned a quarter from the screen
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.close()

    private fun await(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 20, done)

    /**
     * Fails if no intent was started or if it names another class. Otherwise it builds the
     * activity through create, start and resume with that intent.
     */
    private fun <A : Activity> open(type: Class<A>, started: Intent?): A {
        assertEquals(type.name, started!!.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** A photo in the album. */
    private fun photo(): Uri {
        val file = File(app.filesDir, "card.jpg")
        // Draws a 320x200 bitmap in one solid colour and saves it as a quality-90 JPEG. Every call
        // overwrites the same card.jpg, so every Uri points to the latest write.
        val bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** One side of the card on IdcardActivity: "拍照" in the picker, the scan screen fed from the album. */
    private fun scanSide(screen: IdcardActivity, side: Int) {
        // side is the view id of the card side to click. The click opens a popup whose first item
        // starts IdcardScanActivity for a result.
        screen.findViewById<View>(side).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.pop_tv_item1_idcard).performClick()
        // The request is kept so its intent can be matched when the scan's result is passed back
        // at the end.
        val scanRequest = shadowOf(screen).nextStartedActivityForResult
        val scan = open(IdcardScanActivity::class.java, scanRequest.intent)
        scan.findViewById<View>(R.id.scan_ll_album).performClick()
        // The album pick is answered at once with the photo's Uri, as if the user had chosen it.
        val pick = shadowOf(scan).nextStartedActivityForResult
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo()))
        scan.findViewById<View>(R.id.scan_btn_finish).performClick()
        // The scan screen finishes only once its work is done, so the test polls isFinishing
        // instead of checking it once.
        await("the scan's answer") { scan.isFinishing }
        // Copies the scan's result code and intent back into the form, as the system would on
        // return. Without this step the form never learns the side was scanned.
        shadowOf(screen).receiveResult(scanRequest.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
    }

    @Test
    fun theIdCardCaptureReadsBothSidesThroughTheScanEngine() {
        var answer: Pair<Int, IDAndBankCardInfo>? = null
        // Keeps the code and card info of the form's answer. It stays null until the next button
        // is clicked, and the answer!! below fails if it never comes.
        IdCardManagerUtil.idCertification(host, false) { code, _, info -> answer = code to info }
        val screen = open(IdcardActivity::class.java, shadowOf(host).nextStartedActivity)
        screen.findViewById<View>(R.id.idcard_rb_3_idcard).performClick()
        // without storage, "拍照" asks for it with the camera
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.idcard_iv_front_idcard).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.pop_tv_item1_idcard).performClick()
        // The request asks for the camera and storage together, in that order. It is never
        // answered, and the scans below run only after storage is granted directly.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(screen).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The front is scanned first, then the back. Each pass opens its own scan screen and
        // returns its result before the next click.
        scanSide(screen, R.id.idcard_iv_front_idcard)
        scanSide(screen, R.id.idcard_iv_back_idcard)
        // The sex field is filled with text from the scans. The answer's gender, checked below,
        // comes back as a code instead.
        assertEquals("男", screen.findViewById<EditText>(R.id.idcard_et_sex_idcard).text.toString())
        screen.findViewById<View>(R.id.idcard_btn_next_idcard).performClick()

        val (code, info) = answer!!
        assertEquals(IdCardManagerUtil.IDCardInfoCallback.ID_CERT_SUCCESS, code)
        assertEquals("张三", info.name)
        assertEquals("11010519491231002X", info.idNumber)
        assertEquals("20200101-20400101", info.validDate)
        assertEquals("1", info.gender)
        assertTrue(File(info.frontPath).length() > 0 && File(info.backPath).length() > 0)
    }

    @Test
    // in the sandbox of the other tests that load the face engine: a native library loads in one only
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun theIdCardCapturesLiveStepShowsTheRefusedFaceLicenceOnce() {
        var front: String? = null
        // The front is first read over the network, so the path it stored can fill both card photo
        // fields of the form data.
        OCRNetManager.identifyIDCardFront(host, photo().path) { _, _, card, _ -> front = card?.idFrontFilePath }
        await("the front's read") { front != null }
        // the form filled with the card the platform read
        val card = JSONObject().put("idName", "张三").put("idSex", "男").put("idNumber", "11010519491231002X")
            .put("idAddr", "北京市朝阳区").put("idValidity", "20200101-20400101").put("idFrontFilePath", front).put("idBackFilePath", front)
        // Called with the card JSON and true, the form is started for a result. That is why it is
        // taken from nextStartedActivityForResult here.
        IdCardManagerUtil.idCertification(host, card.toString(), true) { _, _, _ -> }
        val screen = open(IdcardActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
        screen.findViewById<View>(R.id.idcard_btn_next_idcard).performClick()

        var result: Intent? = null
        // Each lookup takes the queued start off the shadow, so also keeps the first intent found
        // in result before the poll ends.
        await("the live step's result") { shadowOf(screen).nextStartedActivityForResult?.intent?.also { result = it } != null }
        // The extra must equal INIT_FAIL's code. The 0 is only the default used when the extra is
        // missing.
        assertEquals(MSLiveStatus.INIT_FAIL.code, result!!.getIntExtra("liveRetCode", 0))
        // After the failure the next button is enabled again, so the step can be started once
        // more.
        assertTrue(screen.findViewById<View>(R.id.idcard_btn_next_idcard).isEnabled)
        // no second answer follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds on the looper bring no further start, so the failure is reported a
        // single time.
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun aFileThatIsNoImageIsAnsweredAsAParameterError() {
        var answer: Int? = null
        // The path given is a .txt file holding plain text, not an image.
        OCRNetManager.identifyIDCardFront(host, tmp.newFile("card.txt").apply { writeText("no image") }.path) { code, _, _, _ -> answer = code }
        await("the answer") { answer != null }
        assertEquals(OCRNetManager.OCRNetCallback.OCRNET_PARAM_ERROR, answer)
    }

    @Test
    fun theBankCardFormTakesTheCardReadOnItsShutterScreen() {
        var result: BankCardResult? = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the re-entry guard
        // The lambda keeps the form's result and returns true to it.
        BankCardShowActivity.start(host, "张三") { result = it; true }
        val form = open(BankCardShowActivity::class.java, shadowOf(host).nextStartedActivity)
        form.findViewById<View>(R.id.img).performClick()
        val shotRequest = shadowOf(form).nextStartedActivityForResult
        val shutter = open(BankCardNetActivity::class.java, shotRequest.intent)

        val holder = shadowOf(shutter.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // Camera 0 is opened and at once released, only to read its preview size. The same
        // released object is then passed along with the frame.
        val camera = Camera.open(0).also { it.release() }
        val size = camera.parameters.previewSize
        val helper = holder.callbacks.filterIsInstance<CameraHelper>().single()
        shutter.findViewById<View>(R.id.imgTakePhoto).performClick()
        // The frame goes straight to CameraHelper.onPreviewFrame, as the camera would deliver it.
        // It comes after the shutter click and before the confirm click.
        helper.onPreviewFrame(ByteArray(size.width * size.height * 3 / 2) { (it % 251).toByte() }, camera)
        shutter.findViewById<View>(R.id.imgPhotoOk).performClick()
        await("the card's answer") { shutter.isFinishing }
        shadowOf(form).receiveResult(shotRequest.intent, shadowOf(shutter).resultCode, shadowOf(shutter).resultIntent)
        // Confirm hands the read to the start lambda and closes the form. By now the card-number
        // field holds the number taken from the shot.
        form.findViewById<View>(R.id.txtConfirm).performClick()

        assertEquals(1000, result!!.code)
        assertEquals("示例银行", result!!.data!!.bankName)
        assertEquals("6222000000000000000", form.findViewById<EditText>(R.id.txtBankNum).text.toString())
        assertTrue(form.isFinishing)
    }

    @Test
    fun thePoliceCheckAnswersWithTheServersScore() {
        // The album photo's file path is used as the face image for both checks.
        val face = File(photo().path!!).path
        val answers = mutableListOf<Pair<MSLiveStatus, Double>>()
        for (idNumber in listOf("11010519491231002X", "110105194912310021")) { // the second: a wrong check digit
            MSLiveManager.getInstance().policeCheckWithName(host, "张三", idNumber, face,
                MSFaceCompareImageType.Profile) { status, score -> answers.add(status to score) }
            // Answers gather in one list, so the first check waits for one entry and the second
            // for two.
            await("the check of $idNumber") { answers.size == (if (idNumber.endsWith("X")) 1 else 2) }
        }

        // The first number gets SUCCESS with a score of 1.0; the second gets POLICE_CHECK_ERROR
        // with 0.0.
        assertEquals(listOf(MSLiveStatus.SUCCESS to 1.0, MSLiveStatus.POLICE_CHECK_ERROR to 0.0), answers)
    }

    @Test
    // in the sandbox of the other tests that load the face engine: a native library loads in one only
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun theLiveCheckFetchesTheReadFrontPhotoAndMeetsTheRefusedFaceLicence() {
        var read: Pair<Int, String?>? = null
        OCRNetManager.identifyIDCardFront(host, photo().path) { code, _, card, _ -> read = code to card?.idFrontFilePath }
        await("the front's read") { read != null }
        assertEquals(OCRNetManager.OCRNetCallback.OCRNET_SUCCESS, read!!.first)
        val front = File(read!!.second!!)

        var answer: MSLiveStatus? = null
        MSLiveManager.getInstance().startLive(host, MSLiveCombModel.Builder().baseFaceImage(front.path).build()) { status, _ ->
            answer = status
        }
        await("the live check's answer") { answer != null }
        // its log shipped (the log folder is kept across the tests that share this sandbox)
        await("the check's log") {
            // Done only when the local log folder is empty or absent (list() gives null for a
            // missing folder) and the server's log-reports.txt mentions a fileId.
            File(MsFileUtils.getLogFolder()).list().isNullOrEmpty() && File(server.dir, "log-reports.txt").readText().contains("fileId:")
        }

        // the platform's copy of the photo came down as the base image, then the face engine refused its licence
        assertEquals(MSLiveStatus.INIT_FAIL, answer)
        // The file saved under the living-image name must match, byte for byte, the file the front
        // read stored.
        assertArrayEquals(front.readBytes(), File(MsFileUtils.getImgFolder(), MsFileUtils.INCOM_IMG_LIVING_NAME).readBytes())
    }
}
