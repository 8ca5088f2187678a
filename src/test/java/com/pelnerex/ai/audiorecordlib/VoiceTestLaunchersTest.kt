/*
 * Drives each voice-test launcher under Robolectric. A host activity calls the launcher's static
 * start, and runLauncher builds the launcher from the intent that start queued. It then waits
 * until the five prompt clips have been downloaded from StubServer into the test TTS folder, taps
 * start, and presses back once the face step has shown its toast. initBaseInfo must run first: it
 * starts the server on a free port, points the SDK at it, writes a JPEG to pass as the photo,
 * empties the TTS folder and marks the active network as having internet. Each callback result
 * lands in results, which every test compares against a list of 1001 codes.
 */
package com.pelnerex.ai.audiorecordlib

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import com.pelnerex.ai.audiorecordlib.activity.AuditionActivity
import com.pelnerex.ai.audiorecordlib.activity.AuditionLandActivity
import com.pelnerex.ai.audiorecordlib.activity.AuditionLandScapeActivity
import com.pelnerex.ai.audiorecordlib.activity.TestActivity
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.module.CompareData
import com.pelnerex.ai.commonlib.utils.MsFileUtils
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.io.File

/**
 * The voice test launchers, as the SDK starts them. They fetch the prompt clips from the
 * platform; with no licensed face engine on this host, the face step ends in the code's
 * "初始化失败" and the user leaves, which TestCallback hears as 1001.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceTestLaunchersTest {

    /**
     * TemporaryFolder gives each test fresh directories for the server's files and the photo, and
     * deletes them after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var photo: File
    /**
     * Filled by the callbacks passed to each start call, one entry per launcher run, so both the
     * count and the order of results are checked.
     */
    private val results = mutableListOf<Int>()

    @Before
    fun initBaseInfo() {
        // Port 0 lets the server choose a free port, and configureSdk reads the server's base URL,
        // so the server must be started first.
        server = StubServer.start(0, tmp.newFolder("server"))
        configureSdk(app, server)
        photo = tmp.newFile("id.jpg").apply {
            // A blank 64x64 bitmap compressed as a JPEG at quality 90 gives a decodable image file
            // to pass as the photo path.
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Removes clips left by an earlier test, so the wait in runLauncher only passes once the
        // clips have been fetched again.
        MsFileUtils.deleteFile(MsFileUtils.getTestTtsFolder())
        // the device is online
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // A shadow capabilities object with INTERNET, attached to the active network below, so
        // that connectivity checks in the SDK see the device as online.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
    }

    @After
    fun stop() = server.close()

    /**
     * Allows 30 seconds, twice the shared default, because the launcher fetches five clips before
     * the test can go on.
     */
    private fun await(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 30, done)

    /**
     * A bare Activity taken through setup, used only as the context whose started intents are
     * inspected.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Opens what start() started, waits for the clips, taps start, then leaves. */
    private fun runLauncher(host: Activity, screen: Class<*>) {
        // nextStartedActivity pops the intent queued by the start call; if nothing was started it
        // is null and the !! below fails the test.
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(screen as Class<Activity>, intent).setup().get()
        // The expected files are local_tts_portrait_001.mp3 through local_tts_portrait_005.mp3 in
        // the test TTS folder.
        val clips = (1..5).map { File(MsFileUtils.getTestTtsFolder(), "local_tts_portrait_00$it.mp3") }
        // Only files longer than 44 bytes count, so a file that exists but is still empty or
        // nearly empty keeps the wait going.
        await("prompt clips") { clips.all { it.length() > 44 } }

        launcher.findViewById<View>(R.id.btn_start_test).performClick()
        // Polled because the face step fails after the click, not during it, and its toast text is
        // the only signal the test has.
        await("face step") { ShadowToast.getTextOfLatestToast() == "初始化失败" }
        // The back key goes straight to onKeyDown; the launcher is expected to finish and pass its
        // code to the callback given to start.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun auditionFetchesTheClipsAndReportsToTestCallback() {
        // Type 1 is expected to open AuditionActivity and type 2 AuditionLandScapeActivity,
        // although both runs go through AuditionActivity.start.
        for ((type, screen) in listOf(1 to AuditionActivity::class.java, 2 to AuditionLandScapeActivity::class.java)) {
            val host = host()
            AuditionActivity.start(host, photo.path, type, true) { results.add(it) }
            runLauncher(host, screen)
            // Clearing the folder between runs makes the second launcher fetch the clips itself
            // instead of passing the wait on the first run's files.
            MsFileUtils.deleteFile(MsFileUtils.getTestTtsFolder())
        }
        // One 1001 per run, in the order the launchers were started.
        assertEquals(listOf(1001, 1001), results)
    }

    @Test
    fun theMultiPersonLauncherReportsToTestCallback() {
        val host = host()
        // Two CompareData entries that share the same photo path and differ only in name.
        val people = arrayListOf(CompareData().apply { pic_url = photo.path; name = "张三" },
            CompareData().apply { pic_url = photo.path; name = "李四" })
        AuditionLandActivity.start(host, people) { results.add(it) }
        runLauncher(host, AuditionLandActivity::class.java)
        assertEquals(listOf(1001), results)
    }

    @Test
    fun testActivityReportsToTestCallback() {
        val host = host()
        TestActivity.start(host, photo.path) { results.add(it) }
        runLauncher(host, TestActivity::class.java)
        assertEquals(listOf(1001), results)
    }
}
