package com.prirelix.trust.view.IjkPlayer

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Plays one path on a SurfaceView: the first startPlayback opens it (the listener hears when it is
 * prepared), later ones resume after pausePlayback.
 */
class IjkVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback {

    interface PlayerListener {
        fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean
        fun onPrepared(mp: IMediaPlayer)
        fun onCompletion(mp: IMediaPlayer?)
    }

    private var path = ""
    private var listener: PlayerListener? = null
    private var player: IMediaPlayer? = null
    private var surfaceHolder: SurfaceHolder? = null

    init {
        addView(SurfaceView(context).also { it.holder.addCallback(this) }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPath(path: String) {
        this.path = path
    }

    fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    fun startPlayback() {
        player?.let { it.start(); return }
        val mp = IjkMediaPlayer()
        mp.setOnPreparedListener(IMediaPlayer.OnPreparedListener { listener?.onPrepared(it) })
        mp.setOnErrorListener(IMediaPlayer.OnErrorListener { p, what, extra -> listener?.onError(p, what, extra) ?: false })
        mp.setOnCompletionListener(IMediaPlayer.OnCompletionListener { listener?.onCompletion(it) })
        surfaceHolder?.let { mp.setDisplay(it) }
        try {
            mp.setDataSource(path)
            mp.prepareAsync()
            player = mp
        } catch (e: Exception) {
            // A path the player can't open is reported like a playback error; the next start tries again.
            mp.release()
            listener?.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    fun pausePlayback() {
        player?.pause()
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        player?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        player?.setDisplay(null)
    }
}
