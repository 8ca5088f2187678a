/*
 * Drives the PDF preview activity and two presenters under Robolectric against a StubServer
 * started in a fresh temporary folder for each test. setUp starts the server and hands it to
 * configure before any activity or presenter is built, and tearDown closes it. The preview test
 * lets a download fail, writes the PDF under the server's directory, retries, and checks the file
 * handed back in the result intent. The presenter test records every view call through a dynamic
 * proxy and compares the recorded strings.
 */
package com.pelnerex.localrec.lib

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.github.barteksc.pdfviewer.PDFView
import com.pelnerex.ai.commonlib.await
import com.pelnerex.localrec.lib.activity.PdfPreviewActivity
import com.pelnerex.localrec.lib.mvp.DoubleRecordContract
import com.pelnerex.localrec.lib.mvp.SeatDoubleRecordContract
import com.pelnerex.localrec.lib.mvp.presenter.DoubleRecordPresenter
import com.pelnerex.localrec.lib.mvp.presenter.SeatDoubleRecordPresenter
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
import stubs.StubServer
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** The PDF preview screen, and the two presenters' calls reaching their views. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The folder comes from the TemporaryFolder rule, which deletes it after each test, so
        // files written under it do not carry over to the next test.
        server = StubServer.start(0, tmp.newFolder("server"))
        configure(app, server)
    }

    @After
    fun tearDown() = server.close()

    /**
     * A minimal one-page PDF with a 200 by 100 media box. These bytes are both written to the
     * server and compared with the file the viewer opened, so any edit must still give a page the
     * viewer can show.
     */
    private val pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n" +
        "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
        "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n" +
        "trailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsADownloadedPdfAfterARetryOfAFailedDownload() {
        val intent = Intent(app, PdfPreviewActivity::class.java)
            .putExtra(PdfPreviewActivity.INTENT_KEY_FILE_ID, "contract-1")
            .putExtra(PdfPreviewActivity.INTENT_KEY_FILE_NAME, "合同")
        val activity = Robolectric.buildActivity(PdfPreviewActivity::class.java, intent).setup().get()

        // the platform does not hold the file yet: the download fails, the retry is offered
        await("error") { shown(activity, R.id.ll_error) }
        assertTrue(!shown(activity, R.id.pdfView))

        // Until this file exists at ifs/contract-1, matching the file id extra, the first download
        // fails. Writing it before the click lets the retry succeed.
        File(server.dir, "ifs").mkdirs()
        File(server.dir, "ifs/contract-1").writeBytes(pdf)
        activity.findViewById<View>(R.id.tv_try_again).performClick()
        await("pdf") { shown(activity, R.id.pdfView) }

        assertTrue(!shown(activity, R.id.ll_error) && !shown(activity, R.id.llProgress))
        // The viewer's file is compared byte for byte with the PDF above.
        val file = activity.findViewById<PDFView>(R.id.pdfView).file
        assertTrue(file.readBytes().contentEquals(pdf))
        // The title bar's back button ends the screen with a result whose filePath extra must be
        // the path of the file the viewer opened.
        activity.findViewById<View>(com.pelnerex.ai.commonlib.R.id.title_left_img_btn).performClick()
        assertEquals(file.path, shadowOf(activity).resultIntent.getStringExtra("filePath"))
    }

    /** A view that records each call as "method arg…". */
    private inline fun <reified T> view(calls: MutableList<String>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += (listOf(method.name) + (args ?: arrayOf()).map { if (it is Throwable) it.message else it }).joinToString(" ")
            // Every view method returns null, so the presenters' calls end in this recorder.
            null
        } as T

    @Test
    fun thePresentersCallsReachTheirViews() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // CopyOnWriteArrayList lets the presenters append from another thread while the test
        // thread reads the list.
        val calls = CopyOnWriteArrayList<String>()
        val presenter = DoubleRecordPresenter(activity, view<DoubleRecordContract.View>(calls))
        presenter.requestPermission(Manifest.permission.CAMERA)
        await("granted") { calls.isNotEmpty() }
        // The granted case expects exactly these two calls, in this order.
        assertEquals(listOf("hideLoading", "onSuccess requestPermission "), calls)

        // the platform's speech rate of the product reaches the view
        calls.clear()
        presenter.getSpeechRate("HBXT002")
        // Two entries are awaited because showLoading comes first and the result second.
        await("speech rate") { calls.size >= 2 }
        assertEquals(listOf("showLoading", "onAPISuccessResult getSpeechRate 1.2"), calls)

        val seatCalls = CopyOnWriteArrayList<String>()
        val seat = SeatDoubleRecordPresenter(Robolectric.buildActivity(Activity::class.java).setup().get(),
            view<SeatDoubleRecordContract.View>(seatCalls))
        // a context that can't ask the user: the missing permission is denied
        seat.requestPermission(Manifest.permission.RECORD_AUDIO)
        await("denied") { seatCalls.isNotEmpty() }
        // Only the last entry is checked. A Throwable argument is recorded as its message, giving
        // the permission list followed by the presenter's text.
        assertEquals("onError requestPermission [android.permission.RECORD_AUDIO]权限拒绝", seatCalls.last())
    }
}
