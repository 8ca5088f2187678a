/*
 * Plays one video whose address arrives in the "videoUrl" intent extra, using the IjkVideoView
 * from the layout. onCreate reads the extra and calls initView, which wires the buttons, loads the
 * native player, registers a listener that starts once prepared, and begins playback. playState
 * tracks whether the view is playing so the play button can toggle. The back button and the
 * hardware back key both release the player before finishing.
 */
package com.prirelix.trust.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prirelix.trust.R
import com.prirelix.trust.view.IjkPlayer.IjkVideoView
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class VideoPlayerActivity : AppCompatActivity() {
    private val tag = this::class.java.simpleName

    /**
     * Only 0 or 1. initView sets 1 because playback starts at once, so the first tap on play
     * pauses.
     */
    private var playState = 0               //0:pause 1:playing
    private var videoUrl = ""

    private fun onBackClick(view: View) {
        findViewById<IjkVideoView>(R.id.ijkVideoView).releasePlayer()
        finish()
    }

    private fun onPlayClick(view: View) {
        if (playState == 0) {
            findViewById<IjkVideoView>(R.id.ijkVideoView).startPlayback()
            findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.bt_pause)
            playState = 1
        } else if (playState == 1) {
            findViewById<IjkVideoView>(R.id.ijkVideoView).pausePlayback()
            findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.bt_play)
            playState = 0
        }
    }

    fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener { onBackClick(it) })
        findViewById<ImageView>(R.id.play).setOnClickListener(View.OnClickListener { onPlayClick(it) })

        // The native libraries are loaded before the listener, path and start calls that follow.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        findViewById<IjkVideoView>(R.id.ijkVideoView).setListener(object : IjkVideoView.PlayerListener {
            override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                Log.e(tag, "onError")
                Toast.makeText(this@VideoPlayerActivity, "播放失败", Toast.LENGTH_SHORT).show()
                return false
            }
            override fun onPrepared(mp: IMediaPlayer) {
                mp.start()
            }
            override fun onCompletion(mp: IMediaPlayer?) {
                Log.e(tag, "onCompletion")
            }
        })

        findViewById<IjkVideoView>(R.id.ijkVideoView).setPath(videoUrl)
        findViewById<IjkVideoView>(R.id.ijkVideoView).startPlayback()
        playState = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // A missing extra gives a null String?, whose toString() is the text "null", so setPath
        // gets "null" rather than an empty string.
        videoUrl = (intent.getStringExtra("videoUrl") as String?).toString()

        initView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Acting only when repeatCount is 0 means a held back key releases and finishes once, not
        // on every repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            findViewById<IjkVideoView>(R.id.ijkVideoView).releasePlayer()
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
