// Stand-in for ijkplayer's native library loader type (see IMediaPlayer.java).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
