/*
 * Robolectric tests cover the audio-record library's settings screen and environment check. The
 * settings tests click the speech-rate and font-size dialogs, read the stored values back through
 * DoubleRecordConfig, and watch the sample clips in the test TTS folder being written again. The
 * check tests reach the check list through the settings screen's button, fake the battery,
 * storage, network, microphone and traffic readings, and read the log the server stores. The
 * DeviceAudioTrack shadow applies to the whole class, and a last test feeds an empty list to the
 * check-list parser.
 */
package com.pelnerex.ai.audiorecordlib

import android.app.Application
import android.content.Intent
import android.media.AudioTrack
import android.media.PlaybackParams
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Environment
import android.widget.Button
import com.pelnerex.ai.audiorecordlib.activity.EnvironmentCheckListctivity
import com.pelnerex.ai.audiorecordlib.activity.VoiceAndWordsSettingActivityMs
import com.pelnerex.ai.audiorecordlib.module.EnvironmentalCheckEntity
import com.pelnerex.ai.audiorecordlib.module.ObjectTranslateHelper
import com.pelnerex.ai.audiorecordlib.view.VoiceSettingWindow
import com.pelnerex.ai.audiorecordlib.view.WordsSettingWindow
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stubs.StubServer
import java.io.File

/** The voice and text settings, and the environment check with the platform's check list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SettingsAndEnvironmentCheckTest.DeviceAudioTrack::class])
class SettingsAndEnvironmentCheckTest {

    /** A device's AudioTrack has playback params from the start (Robolectric's has none). */
    @Implements(AudioTrack::class)
    class DeviceAudioTrack : ShadowAudioTrack() {
        /**
         * Falls back to default PlaybackParams when the inherited shadow returns null, so code
         * that sets a playback speed gets an object to work on.
         */
        @Implementation
        override fun getPlaybackParams(): PlaybackParams = super.getPlaybackParams() ?: PlaybackParams()
    }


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

    private fun await(what: String, done: () -> Boolean) = com.pelnerex.ai.commonlib.await(what, 30, done)

    /**
     * Returns the last shown dialog of type T; last throws when no such dialog was shown, which
     * fails the test.
     */
    private inline fun <reified T> dialog() = ShadowDialog.getShownDialogs().last { it is T }

    private fun clip(name: String) = File(MsFileUtils.getTestTtsFolder(), name)

    /** The settings screen's button: the environment check with the platform's list. */
    private fun checkScreenFromSettings(): Intent {
        // Reached through the settings button so the check list comes from the server, not from
        // the test.
        val settings = Robolectric.buildActivity(VoiceAndWordsSettingActivityMs::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.btn_voice_words).performClick()
        var started: Intent? = null
        // nextStartedActivity is consumed when read, so the poll keeps the intent as it finds it
        // instead of reading it a second time.
        await("check list") { shadowOf(settings).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun settingsStoreASpeechRateWithItsClipsAndAFontSize() {
        val sample = clip("local_tts_portrait_004.mp3")
        // Robolectric's MediaPlayer only prepares sources with registered media info; this gives
        // the sample 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val settings = Robolectric.buildActivity(VoiceAndWordsSettingActivityMs::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.lly_voice_words_voice).performClick()
        await("clips at the normal rate") { sample.exists() }
        // The clip's size at the normal rate, for comparison after the rate changes.
        val normal = sample.length()
        val voice = dialog<VoiceSettingWindow>()
        voice.findViewById<android.widget.RadioButton>(R.id.rb_dialog_setting_voice_small).performClick()
        // A longer file is taken as the sign that the clip was rewritten at the slower rate.
        await("clips at 0.8") { sample.length() > normal }
        assertEquals(80f, DoubleRecordConfig.getSoundRate(app))
        // All five clips must exist, and no _speed copy may be left beside any of them.
        assertTrue(AuditionTTSManagerNames.all { clip(it).exists() && !clip(it.replace(".mp3", "_speed.mp3")).exists() })
        voice.dismiss()

        settings.findViewById<android.view.View>(R.id.lly_voice_words_words).performClick()
        dialog<WordsSettingWindow>().findViewById<android.widget.RadioButton>(R.id.rb_dialog_setting_words_big).performClick()
        // The big option stores a font size of 20.
        assertEquals(20f, DoubleRecordConfig.getFontSize(app))

        // a later settings screen shows the stored rate and keeps it
        val again = Robolectric.buildActivity(VoiceAndWordsSettingActivityMs::class.java).setup().get()
        again.findViewById<android.view.View>(R.id.lly_voice_words_voice).performClick()
        // The stored rate selects the small option in the new screen's dialog.
        assertTrue(dialog<VoiceSettingWindow>().findViewById<android.widget.RadioButton>(R.id.rb_dialog_setting_voice_small).isChecked)
        assertEquals(80f, DoubleRecordConfig.getSoundRate(app))
    }

    @Test
    fun theCheckRunsAgainstTheStandInAndReturns2000() {
        // the device: charged, room on the card, a quiet room, traffic on the network
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Registers the block counts for the storage directory: 400000 in total, with 300000 free
        // and 300000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400000, 300000, 300000)
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The type name is set through the field, because newInstance takes no name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Every read returns the constant 100 across the requested range and reports size,
                // so each read looks complete.
                audioData.fill(100, offset, offset + size)
                return size
            }
        })
        val traffic = Thread {
            var bytes = 0
            while (!Thread.interrupted()) {
                // 50 shl 10 is 51200 bytes each 50 ms, about 1000 KiB a second on each counter, so
                // any two readings differ.
                bytes += 50 shl 10
                ShadowTrafficStats.setTotalRxBytes(bytes)
                ShadowTrafficStats.setTotalTxBytes(bytes)
                // Interrupting the sleep clears the flag, so the loop has to break here or it
                // would keep going.
                try { Thread.sleep(50) } catch (e: InterruptedException) { break }
            }
        }.apply { start() }

        val intent = checkScreenFromSettings()
        // The server's list has five entries, while the log below holds six results.
        assertEquals(5, intent.getParcelableArrayListExtra<EnvironmentalCheckEntity>("checkList")!!.size)
        val controller = Robolectric.buildActivity(EnvironmentCheckListctivity::class.java, intent).setup()
        val check = controller.get()
        val button = check.findViewById<Button>(R.id.btn_check_all)
        button.performClick()
        // Either button text counts as finished.
        await("checks done") { button.text == "检测完成" || button.text == "重新检测" }
        // The traffic thread is stopped before the second click, which closes the screen with its
        // result.
        traffic.interrupt()
        button.performClick()

        assertEquals(EnvironmentCheckListctivity.RESULT_SUCCESS, shadowOf(check).resultCode)
        val logs = File(server.dir, "check-logs.txt")
        // The log is written asynchronously, and each check appends one line, so the last line is
        // this run.
        await("check log") { logs.exists() }
        val log = JSONObject(logs.readLines().last())
        assertEquals("1", log.getString("checkResult"))
        val results = JSONArray(log.getString("checkData"))
        assertEquals(6, results.length())
        // Each entry's JSON is the message, so a failure names the check that did not pass.
        for (i in 0 until results.length()) assertEquals(results.getJSONObject(i).toString(), 1, results.getJSONObject(i).getInt("checkResult"))
        controller.destroy()
    }

    @Test
    fun leavingTheCheckReturns2007() {
        val check = Robolectric.buildActivity(EnvironmentCheckListctivity::class.java, checkScreenFromSettings()).setup().get()
        // The title bar's back button leaves without running the check.
        check.findViewById<android.view.View>(com.pelnerex.ai.commonlib.R.id.title_left_img_btn).performClick()
        assertEquals(EnvironmentCheckListctivity.RESULT_CANCEL, shadowOf(check).resultCode)
        assertTrue(check.isFinishing)
    }

    @Test
    fun anEmptyCheckListIsRefused() {
        var answer: Pair<Boolean, Any?>? = null
        // answer is read right after the call, so this relies on the callback running before
        // parseCheckList returns; answer!! fails otherwise.
        ObjectTranslateHelper.parseCheckList("[]") { ok, list -> answer = ok to list }
        assertFalse(answer!!.first)
        assertNull(answer!!.second)
    }

    private companion object {
        /**
         * Gives local_tts_portrait_001.mp3 through _005.mp3; the fixed 00 works only for one-digit
         * numbers.
         */
        val AuditionTTSManagerNames = (1..5).map { "local_tts_portrait_00$it.mp3" }
    }
}
