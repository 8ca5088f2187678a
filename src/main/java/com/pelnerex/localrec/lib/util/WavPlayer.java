/*
 * Plays a WAV file through an AudioTrack in streaming mode, feeding it from a background thread.
 * setDataSource releases earlier resources, parses the file with WavFileParser and builds a track
 * that matches its sample rate, bit depth and channel count, which leaves state at PREPARED.
 * startPlay then starts a thread that reads buffer-sized chunks, reports progress and writes them
 * to the track until end of file, a read error, a user stop or a release. pause, resume, stopPlay
 * and release change the shared state under mReentrantLock. The thread rechecks that state, and
 * whether the track is still the one it started with, around each step. When a
 * TTSAudioRecordHelper with a valid session is set, playback goes to the voice-call stream and
 * each chunk is also handed to the helper.
 */
package com.pelnerex.localrec.lib.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.SystemClock;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class WavPlayer {
    private static final String TAG = WavPlayer.class.getSimpleName();

    private WavFileParser mWavFileParser;
    private AudioTrack mAudioTrack;
    private int mMinBufferSize;
    private byte[] mAudioContainer;
    private OnCompleteListener mCompleteListener;
    private OnProgressListener mProgressListener;
    private TTSAudioRecordHelper mTTSAudioRecordHelper;
    /**
     * mCurrPosition counts bytes read from the parser since the current playback thread started,
     * and mDuration is copied from the parser in setDataSource.
     */
    private long mCurrPosition, mCurrDuration, mDuration;
    private ReentrantLock mReentrantLock = new ReentrantLock();

    /**
     * State codes held in state are only compared for equality; RESUMED shares PLAYING's value, so
     * isPlaying and pause treat a resumed player as playing.
     */
    private static final int PREPARED = 0x00000001;
    private static final int PLAYING = 0x00000002;
    private static final int PAUSED = 0x00000006;
    private static final int STOPPED = 0x00000003;
    private static final int RESUMED = PLAYING;  //恢复播放也属于播放状态
    private static final int RELEASED = 0x00000004;
    private static final int ERROR = 0x00000005;
    /**
     * Return codes of setDataSource.
     */
    public static final int ERROR_FILE_NOT_FOUND = -1;
    public static final int ERROR_FILE_PARSER_FAIL = -2;
    public static final int SUCCESS = 0;
    /**
     * The initial 0 matches no state code, so startPlay refuses to run until setDataSource has
     * succeeded.
     */
    private volatile int state = 0;
    /**
     * Set by stopPlay and cleared by startPlay; the playback thread exits on it and skips the
     * completion callbacks.
     */
    private volatile boolean isUserStop = false;

    /**
     * Converts bytes read to milliseconds as bytes*1000 / (sampleRate * bytesPerSample *
     * channels); for 16-bit stereo at 44100 Hz, 88200 bytes gives 88200000 / 176400 = 500 ms. The
     * multiply comes first so the integer division keeps precision.
     */
    private long calculateCurrPosition() {
        if (mWavFileParser != null)
            return mCurrPosition * 1000 / (mWavFileParser.getAudioSample()
                    * (mWavFileParser.getAudioBit() / 8) * (mWavFileParser.isMono() ? 1 : 2));
        else
            return 0;
    }

    /**
     * Requires a successfully parsed mWavFileParser; any bit depth other than 8 or 16 is sent to
     * the float encoding.
     */
    private void initAudioTrack(float speed) {
        int channelConfig;
        int audioFormat;
        int audioBit = mWavFileParser.getAudioBit();
        if (audioBit == 8) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        } else if (audioBit == 16) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_FLOAT;
        }
        if (mWavFileParser.isMono()) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int posSample = mWavFileParser.getAudioSample();
        // The read container holds one minimum buffer, while the track's own buffer is given twice
        // that size.
        mMinBufferSize = AudioTrack.getMinBufferSize(posSample, channelConfig, audioFormat);
        mAudioContainer = new byte[mMinBufferSize];
        // A session id of -1 means the helper has no recording session, so playback falls back to
        // the music stream.
        if (mTTSAudioRecordHelper != null && mTTSAudioRecordHelper.getAudioRecordSessionId() != -1) {
            MsLog.i(TAG, "initAudioTrack, AudioRecordSessionId:" + mTTSAudioRecordHelper.getAudioRecordSessionId());
            MsLog.d(TAG, "设置播放为通话通道");
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, posSample, channelConfig,
                    audioFormat, mMinBufferSize * 2, AudioTrack.MODE_STREAM, mTTSAudioRecordHelper.getAudioRecordSessionId());
        } else {
            MsLog.d(TAG, "else 设置播放为媒体通道");
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, posSample, channelConfig,
                    audioFormat, mMinBufferSize * 2, AudioTrack.MODE_STREAM);
        }
        // PlaybackParams exists only from API 23, so on older devices the speed argument is
        // ignored and audio plays at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams pp = mAudioTrack.getPlaybackParams();
            pp.setSpeed(speed);
            mAudioTrack.setPlaybackParams(pp);
        }
        // PREPARED is set only here, which makes a successful setDataSource the precondition for
        // startPlay.
        state = PREPARED;
    }

    /**
     * Acts only while playing and returns whether it paused; setting PAUSED makes the playback
     * thread idle instead of reading more data.
     */
    public boolean pause() {
        boolean ret = false;
        if (isPlaying()) {
            ret = true;
            mReentrantLock.lock();
            try {
                state = PAUSED;
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                }
            } finally {
                mReentrantLock.unlock();
            }
            if (null != mTTSAudioRecordHelper) {
                mTTSAudioRecordHelper.setStartTTS(false);
            }
        }

        return ret;
    }

    /**
     * Setting RELEASED and clearing both the parser and the track makes a running playback thread
     * fail its checks and exit. Each resource is null-checked, so this also works when nothing was
     * loaded.
     */
    public void release() {
        mReentrantLock.lock();
        try {
            state = RELEASED;
            if (mWavFileParser != null) {
                mWavFileParser.release();
                mWavFileParser = null;
            }
            if (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } finally {
            mReentrantLock.unlock();
        }

        if (null != mTTSAudioRecordHelper) {
            mTTSAudioRecordHelper.setStartTTS(false);
        }
    }

    /**
     * Mirror of pause: acts only from PAUSED, restarts the track and turns the helper's TTS flag
     * back on.
     */
    public boolean resume() {
        boolean ret = false;
        if (isPaused()) {
            ret = true;
            mReentrantLock.lock();
            try {
                state = RESUMED;
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }
            } finally {
                mReentrantLock.unlock();
            }

            if (null != mTTSAudioRecordHelper) {
                mTTSAudioRecordHelper.setStartTTS(true);
            }
        }

        return ret;
    }

    /**
     * Releasing first frees the previous track and makes any thread still feeding it stop. On
     * either failure state becomes ERROR, so a later startPlay only logs.
     */
    public int setDataSource(String path, float speed) {
        int ret = SUCCESS;
        release();
        File file = new File(path);
        if (file.exists()) {
            mWavFileParser = new WavFileParser(file);
            if (mWavFileParser.isParserSuccessed()) {
                mDuration = mWavFileParser.getDuration();
                initAudioTrack(speed);
            } else {
                MsLog.e(TAG, "wav file is parsered fail!");
                state = ERROR;
                ret = ERROR_FILE_PARSER_FAIL;
            }
        } else {
            MsLog.e(TAG, "wav file is not exist!");
            state = ERROR;
            ret = ERROR_FILE_NOT_FOUND;
        }

        return ret;
    }

    /**
     * Clears isUserStop before the state check, so an earlier stopPlay does not carry over to this
     * run.
     */
    public synchronized void startPlay() {
        isUserStop = false;
        if (PREPARED == state) {
            // The thread compares mAudioTrack with this captured track and quits if setDataSource
            // or release swapped it out, rather than feeding a track it did not start.
            final AudioTrack playTrack = mAudioTrack;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCurrPosition = 0;
                    mReentrantLock.lock();
                    try {
                        if (mAudioTrack != playTrack) {
                            return;
                        }
                        // PLAYING is set only after the identity check passes under the lock.
                        state = RESUMED;
                        if (mAudioTrack != null) {
                            mAudioTrack.play();
                        }
                    } finally {
                        mReentrantLock.unlock();
                    }

                    while (true) {
                        // Each pass waits 10 ms before taking the lock, which gives pause, stop
                        // and release a chance to acquire it.
                        SystemClock.sleep(10);
                        mReentrantLock.lock();
                        int readSize;
                        try {
                            // While paused the thread keeps looping without reading; this extra
                            // sleep runs with the lock held, and continue still releases it
                            // through finally.
                            if (PAUSED == state && !isUserStop && mAudioTrack == playTrack) {
                                SystemClock.sleep(10);
                                continue;
                            } else if (isUserStop || RELEASED == state
                                    || mWavFileParser == null
                                    || mAudioTrack == null || mAudioTrack != playTrack) {
                                break;
                            }

                            // Per the comments below, a negative size means end of stream, 0 means
                            // a read failure and a positive value is the byte count placed in
                            // mAudioContainer.
                            readSize = mWavFileParser.nextAudio(mAudioContainer);
                            mCurrPosition += readSize;
                        } finally {
                            mReentrantLock.unlock();
                        }

                        if (readSize < 0) { // end of the stream(文件结束)
                            mReentrantLock.lock();
                            try {
                                // The lock was dropped after the read, so the stop, release and
                                // track-swap checks are repeated before acting on the end of
                                // stream.
                                if (isUserStop || RELEASED == state
                                        || mWavFileParser == null
                                        || mAudioTrack == null || mAudioTrack != playTrack) {
                                    break;
                                }

                                state = STOPPED;
                                mAudioTrack.stop();

                                if (mCompleteListener != null && !isUserStop) {
                                    mCompleteListener.onNormallyComplete();
                                }

                                // The lock stays held during this 400 ms gap between the two
                                // callbacks, so pause, resume, stop and release block until it
                                // ends.
                                SystemClock.sleep(400);
                                if (null != mTTSAudioRecordHelper && !isUserStop) {
                                    mTTSAudioRecordHelper.setStartTTS(false);
                                }

                                if (mCompleteListener != null && !isUserStop) {
                                    mCompleteListener.onComplete();
                                }
                            } finally {
                                mReentrantLock.unlock();
                            }
                            break;
                        } else if (readSize == 0) {//读取文件异常
                            // A failed read ends playback without any callback and without taking
                            // the lock.
                            state = ERROR;
                            if (null != mTTSAudioRecordHelper) {
                                mTTSAudioRecordHelper.setStartTTS(false);
                            }
                            break;
                        } else {
                            mReentrantLock.lock();
                            try {
                                // Checks again, because the player may have been stopped or
                                // released while the lock was free.
                                if (isUserStop || RELEASED == state
                                        || mWavFileParser == null
                                        || mAudioTrack == null || mAudioTrack != playTrack) {
                                    break;
                                }

                                if (mProgressListener != null) {
                                    mProgressListener.onProgress(calculateCurrPosition(), mDuration);
                                }

                                if (null != mTTSAudioRecordHelper) {
                                    // Passes an even byte count to the helper, so 4095 bytes read
                                    // become 4094.
                                    int packNum = readSize / 2;
                                    mTTSAudioRecordHelper.writeTTS(mAudioContainer, 0, packNum * 2);
                                }

                                // In streaming mode this write blocks until the chunk is queued,
                                // and the lock stays held the whole time.
                                mAudioTrack.write(mAudioContainer, 0, readSize);
                            } finally {
                                mReentrantLock.unlock();
                            }
                        }
                    }
                }
            }).start();
        } else {
            MsLog.e(TAG, "state:" + state);
        }
    }

    /**
     * Setting isUserStop first makes the thread exit even from PAUSED, where the track is not
     * stopped and state stays PAUSED. It also suppresses completion callbacks.
     */
    public synchronized void stopPlay() {
        isUserStop = true;
        if (isPlaying()) {
            mReentrantLock.lock();
            try {
                state = STOPPED;

                if (mAudioTrack != null)
                    mAudioTrack.stop();
            } finally {
                mReentrantLock.unlock();
            }
        }

        if (null != mTTSAudioRecordHelper) {
            mTTSAudioRecordHelper.setStartTTS(false);
        }
    }

    public synchronized boolean isPaused() {
        return PAUSED == state;
    }

    public synchronized boolean isPlaying() {
        return PLAYING == state;
    }

    /**
     * onNormallyComplete fires right after the track stops at end of file, and onComplete follows
     * about 400 ms later, after the helper's TTS flag is cleared. Neither fires on a user stop, a
     * release or a read error.
     */
    public interface OnCompleteListener {
        void onComplete();

        void onNormallyComplete();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * Called on the playback thread before each chunk is written, with the position in
     * milliseconds and the parser's duration.
     */
    public interface OnProgressListener {
        void onProgress(long currentPosition, long duration);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.mProgressListener = listener;
    }

    /**
     * The helper must be set before setDataSource for its session to pick the voice-call stream.
     * Chunk forwarding and TTS flags use whatever helper is set at that moment.
     */
    public void setTTSAudioRecordHelper(TTSAudioRecordHelper helper) {
        this.mTTSAudioRecordHelper = helper;
    }

    public synchronized boolean isUserStop() {
        return isUserStop;
    }
}
