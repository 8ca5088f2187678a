// Stand-in for ijkplayer's IjkMediaPlayer (see IMediaPlayer.java): playback is handed to the
// platform's MediaPlayer, so there are no native libraries to load or profile.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class IjkMediaPlayer extends MediaPlayer implements IMediaPlayer {

    /** The platform player needs no native libraries: nothing to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** No native profiler without ijkplayer's libraries. */
    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
