/*
 * Checks that a playVideo call through MainActivity's JavaScript bridge opens VideoPlayerActivity.
 * A registered URL plays at once, and the play button toggles between pause and resume along with
 * its icon. A call without a URL shows a toast. openFromThePage() does the opening, and state()
 * reads the player's MediaPlayer state through its shadow.
 */
package com.prirelix.trust.activity

import android.media.MediaPlayer
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import app.bridge.JsBridge
import com.prirelix.trust.R
import com.prirelix.trust.view.IjkPlayer.IjkVideoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The page opens the player with its video URL; play and pause. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    private fun openFromThePage(json: String): VideoPlayerActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = shadowOf(main.findViewById<WebView>(R.id.wv)).getJavascriptInterface("android") as JsBridge
        bridge.playVideo(json)
        // Builds the player from the intent the bridge started. The idle then runs the work the
        // activity posted to the main looper.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return player
    }

    private fun state(activity: VideoPlayerActivity): State {
        // Reads IjkVideoView's private field player by reflection; renaming that field makes each
        // test here fail with NoSuchFieldException.
        val field = IjkVideoView::class.java.getDeclaredField("player").apply { isAccessible = true }
        return shadowOf(field.get(activity.findViewById(R.id.ijkVideoView)) as MediaPlayer).state
    }

    @Test
    fun theUrlPlaysAtOnceAndThePlayButtonPausesAndResumes() {
        val url = "http://127.0.0.1/video.mp4"
        // ShadowMediaPlayer plays only data sources registered beforehand. This one lasts 10,000
        // ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val activity = openFromThePage("""{"videoUrl":"$url"}""")
        assertEquals(State.STARTED, state(activity))

        val play = activity.findViewById<ImageView>(R.id.play)
        play.performClick()
        assertEquals(State.PAUSED, state(activity))
        assertEquals(R.mipmap.bt_play, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertEquals(State.STARTED, state(activity))
        assertEquals(R.mipmap.bt_pause, shadowOf(play.drawable).createdFromResId)
    }

    @Test
    fun withoutAUrlThePlayerReportsThatPlaybackFailed() {
        openFromThePage("{}")
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast())
    }
}
