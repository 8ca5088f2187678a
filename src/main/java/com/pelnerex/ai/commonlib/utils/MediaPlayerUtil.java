/*
 * Plays WAV clips, both TTS output and stored prompt files, through one shared WavPlayer, and
 * passes start, progress, completion and error events to three optional listener types on the main
 * thread. Each play method first calls initPlayer, which interrupts recording through the record
 * helper, creates the player if there is none, and loads the file. A non-zero status ends the
 * call, otherwise startPlay runs and a new completion listener is attached. Two shared flags
 * outlive each call: mIsPlayProcessTTS decides whether progress is forwarded, and mIsInterrupt
 * tells callers whether the current clip should halt recording.
 */
package com.pelnerex.ai.commonlib.utils;

import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;

/**
 * Registered as the player's progress listener when the player is created, so every progress tick
 * from WavPlayer comes back through onProgress.
 */
public class MediaPlayerUtil implements WavPlayer.OnProgressListener {

    private final String TAG = MediaPlayerUtil.class.getSimpleName();
    public static final int VOICE_RETRY_ANSWER = 1; // 再说一遍
    public static final int VOICE_ID_ERROR = 2; // 身份证错误
    public static final int VOICE_TTS_ERROR = 3; // TTS合成失败
    public static final int VOICE_TTS_TEST = 4;
    public static final int VOICE_FACE_FRAME_PROMPT = 5; // 请对准取景框
    public static final int VOICE_FACE_LESS_NUM = 6;
    public static final int VOICE_FACE_OUT_NUM = 7;
    public static final int VOICE_FACE_FRAME_PROMPT_FACE = 8;
    public static final int VOICE_CUSTOMIZE = 9; // 自定义 不做打断
    public static final int VOICE_ASR_GUIDE_LANGUAGE = 16;
    public static final int VOICE_PDF_AUDIO = 17;
    public static final int VOICE_IDCARD_GUIDE_LANGUAGE = 18;
    public static String FILE_PATH;     // 存放音频文件的文件夹
    public static float TTS_SPEED = 1.0f; // 默认的TTS语速
    private boolean isPlay;
    private boolean mIsInterrupt = true;
    /**
     * Static and read inside the posted runnable, so its value when the runnable runs counts, not
     * its value when the progress tick arrived.
     */
    private static boolean mIsPlayProcessTTS = true; //是否执行onProgress回调
    private OnAudioListener mOnAudioListener;
    public OnMediaListener mMediaListener;
    public OnTipsMediaListener mOnTipsMediaListener; // 播放tips的回调
    private static MediaPlayerUtil mediaPlayerUtil;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, created lazily by initPlayer and set to null only by close, so it is shared across
     * every play call.
     */
    private static WavPlayer player;
    private TTSAudioRecordHelper mTTSAudioRecordHelper;
    private float currPlayedProportion = 0f;
    private static boolean mIsTestDebug = false;//是否使用测试路径

    /**
     * Creates the single instance on first call, and on every call resets FILE_PATH from
     * mIsTestDebug, so a setIsTest change applies from the next call.
     */
    public static MediaPlayerUtil getMediaPlayer() {
        if (mediaPlayerUtil == null) {
            mediaPlayerUtil = new MediaPlayerUtil();
        }
        if (mIsTestDebug) {
            FILE_PATH = MsFileUtils.getTestTtsFolder();
        } else {
            FILE_PATH = MsFileUtils.getTtsFolder();
        }
        return mediaPlayerUtil;
    }

    /**
     * 初始化 wav播放
     *
     * @param path
     * @return status
     */
    private int initPlayer(String path, float speed) {
        /**
         * 播放TTS的时候，需要打断录音写入
         */
        if (mTTSAudioRecordHelper != null) {
            // Runs before the file is loaded, so recording is interrupted even when loading then
            // fails.
            mTTSAudioRecordHelper.maybeInterrupt();
        }
        // The progress listener and the record helper are wired only here at creation; a helper
        // set later reaches an existing player through setTTSAudioRecordHelper.
        if (player == null) {
            isPlay = false;
            player = new WavPlayer();
            player.setOnProgressListener(this);
            player.setTTSAudioRecordHelper(mTTSAudioRecordHelper);
        }

        // Callers treat 0 as success and any other value as a load failure.
        int status = player.setDataSource(path, speed);
        return status;
    }

    /**
     * 关闭MediaPlayer
     */
    public void close() {
        isPlay = false;
        destoryMediaPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Releases the player but keeps the reference, so the next initPlayer calls setDataSource on
     * this same object instead of creating a new one.
     */
    public void destoryMediaPlayer() {
        if (player != null) {
            player.release();
        }
    }

    public boolean isPaused() {
        if (player != null)
            return player.isPaused();
        return false;
    }

    public boolean isPlaying() {
        // True if the manual isPlay flag is set or the player reports playing; isPlay changes only
        // through setIsPlay, close and player creation.
        if (player != null)
            return isPlay || player.isPlaying();
        return isPlay;
    }

    @Override
    public void onProgress(long progress, long total) {
        // The cast makes this float division, e.g. progress 500 of total 2000 gives 0.25; the
        // runnable reads the field when it runs, so it may forward a later value.
        currPlayedProportion = (float) progress / total;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaListener != null && mIsPlayProcessTTS) {
                    mMediaListener.onProgress(currPlayedProportion);
                }
            }
        });
    }

    /**
     * Returns false without acting when there is no player or it is not playing.
     */
    public boolean pause() {
        if (player != null && player.isPlaying()) {
            return player.pause();
        }
        return false;
    }

    /**
     * 标准的TTS播放，默认已经做了打断的处理（暂时停止录音的写入）
     *
     * @param text
     */
    public void playTTS(String text) {
        // The text argument is handed on as the file path to load, at the default speed.
        playTTS(text, TTS_SPEED);

    }

    public void setTtsSpeed(float speed){

    }

    /**
     * 播放 兜底的 tips进度
     *
     * @param fileName
     * @param hintText
     * @param status
     */
    public void playTips(String fileName, String hintText, int status) {
        // Uses the current static TTS_SPEED as the speed.
        playTips(fileName, hintText, status, TTS_SPEED);
    }

    /**
     * 普通的播放语音，直接播放
     *
     * @param path
     */
    public void playTipsNotShowHint(String path) {
        // Status -1 attaches a completion listener that does nothing.
        playTipsNotShowHint(path, -1);
    }

    public boolean resume() {
        if (player != null && player.isPaused()) {
            return player.resume();
        }
        return false;
    }

    /**
     * Also pushed to an existing player, because initPlayer wires the helper only when it creates
     * one.
     */
    public void setTTSAudioRecordHelper(TTSAudioRecordHelper mTTSAudioRecordHelper) {
        this.mTTSAudioRecordHelper = mTTSAudioRecordHelper;
        if (player != null) {
            player.setTTSAudioRecordHelper(mTTSAudioRecordHelper);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Only a playing clip is stopped; a paused clip is left paused.
        if (player != null && player.isPlaying()) {
            player.stopPlay();
        }
    }

    /**
     * Marks the clip as interrupting and turns progress forwarding back on once loading succeeds.
     */
    public void playTTS(String path, float speed) {
        mIsInterrupt = true;
        int status = initPlayer(path, speed);
        if (status != 0) {
            MsLog.e(TAG, "播放tips异常：status:" + status + ", path:" + path);
            if (mMediaListener != null) {
                mMediaListener.onError("播放文件异常：" + status);
            }
            if (mOnAudioListener != null) {
                mOnAudioListener.onError("播放文件异常：" + status);
            }
            return;
        } else {
            mIsPlayProcessTTS = true;
        }
        // The completion listener is replaced after playback starts, and OnAudioListener.onStart
        // fires once startPlay returns.
        player.startPlay();
        if (mOnAudioListener != null) {
            mOnAudioListener.onStart();
        }
        // onComplete is routed to OnMediaListener.onCompletion, and onNormallyComplete to
        // OnAudioListener.onCompletion, both posted to the main thread.
        player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaListener != null) {
                            mMediaListener.onCompletion();
                        }
                    }
                });

            }

            @Override
            public void onNormallyComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnAudioListener != null) {
                            mOnAudioListener.onCompletion();
                        }
                    }
                });
            }
        });
    }

    public void playTips(String fileName, final String hintText, final int status, float speed) {
        // With a null FILE_PATH, java.io.File treats the name as the whole path, e.g. "a.wav"
        // resolves against the working directory.
        String path = new File(FILE_PATH, fileName).getAbsolutePath();
        int retStatus = initPlayer(path, speed);
        if (retStatus != 0) {
            // A failed load restores both flags to true before reporting the error to the media
            // and audio listeners.
            mIsPlayProcessTTS = true;
            mIsInterrupt = true;
            MsLog.e(TAG, "播放tips异常：status:" + retStatus + ", path:" + path);
            if (mMediaListener != null) {
                mMediaListener.onError("播放tips异常：" + retStatus);
            }
            if (mOnAudioListener != null) {
                mOnAudioListener.onError("播放tips异常：" + retStatus);
            }
            return;
        } else {
            mIsPlayProcessTTS = true;
            /**
             * 自定义类型不打断录音
             */
            mIsInterrupt = status == VOICE_CUSTOMIZE ? false : true;
        }
        // The tips listener gets the status and hint text before playback starts.
        if (mOnTipsMediaListener != null) {
            mOnTipsMediaListener.onStart(status, hintText);
        }
        player.startPlay();
        if (mOnAudioListener != null) {
            mOnAudioListener.onStart();
        }
        player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both flags are reset only when a tips listener is set; without one, a
                        // custom clip leaves mIsInterrupt false after it ends.
                        if (mOnTipsMediaListener != null) {
                            mIsPlayProcessTTS = true;
                            mIsInterrupt = true;
                            mOnTipsMediaListener.onTipsCompletion(status, hintText);
                        }
                    }
                });
            }

            @Override
            public void onNormallyComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnAudioListener != null) {
                            // mIsInterrupt is reset only when an audio listener is set.
                            mIsInterrupt = true;
                            mOnAudioListener.onCompletion();
                        }
                    }
                });
            }
        });
    }

    /**
     * @param path
     * @param status
     */
    public void playTipsNotShowHint(String path, final int status) {
        // Progress callbacks are muted for this clip. On failure they are switched back on, and the
        // error is logged and passed to the tips listener.
        mIsPlayProcessTTS = false;
        // A failed load leaves mIsInterrupt true.
        mIsInterrupt = true;
        int retStatus = initPlayer(path, TTS_SPEED);
        if (retStatus != 0) {
            mIsPlayProcessTTS = true;
            MsLog.e(TAG, "播放tips异常：status:" + retStatus + ", path:" + path);
            if (mOnTipsMediaListener != null) {
                mOnTipsMediaListener.onError("播放tips异常：" + retStatus);
            }
            return;
        }
        player.startPlay();
        // A status of -1 attaches a listener that does nothing, replacing the one from the
        // previous play on the shared player.
        if (-1 != status) {
            player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // Restored on the player's callback before posting, so progress forwarding is
                    // back on before the tips listener hears of completion.
                    mIsPlayProcessTTS = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnTipsMediaListener != null) {
                                mOnTipsMediaListener.onTipsCompletion(status, null);
                            }
                        }
                    });

                }

                @Override
                public void onNormallyComplete() {

                }
            });
        } else {
            player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onNormallyComplete() {

                }
            });
        }
    }

    /**
     * Lets the caller choose whether progress is forwarded; a failed load only restores that flag,
     * with no log or callback, and a status of -1 attaches no listener, so the one from the
     * previous play stays on the player.
     */
    public void playTipsNotShowHint(String path, final int status, boolean isPlayProcessTTS) {
        mIsPlayProcessTTS = isPlayProcessTTS;
        mIsInterrupt = true;
        int retStatus = initPlayer(path, TTS_SPEED);
        if (retStatus != 0) {
            mIsPlayProcessTTS = true;
            return;
        }
        player.startPlay();
        if (-1 != status) {
            player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
                @Override
                public void onComplete() {
                    mIsPlayProcessTTS = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnTipsMediaListener != null) {
                                mOnTipsMediaListener.onTipsCompletion(status, null);
                            }
                        }
                    });

                }

                @Override
                public void onNormallyComplete() {

                }
            });
        }
    }

    /**
     * Gets progress ratios and completion from onComplete, and load errors from playTTS and
     * playTips.
     */
    public interface OnMediaListener {
        void onCompletion();

        void onProgress(float proportion);

        void onError(String message);
    }

    /**
     * Gets the prompt status and hint from playTips, and the status with a null hint from
     * playTipsNotShowHint.
     */
    public interface OnTipsMediaListener {
        void onStart(int status, String hintText);

        void onTipsCompletion(int status, String hintText);

        void onError(String message);
    }

    /**
     * Gets start, normal completion and load errors from playTTS and playTips.
     */
    public interface OnAudioListener {
        void onStart();

        void onCompletion();

        void onError(String message);
    }

    /**
     * Changes the folder only on the next getMediaPlayer call.
     */
    public static void setIsTest(boolean isTest) {
        mIsTestDebug = isTest;
    }

    public float getCurrPlayedProportion() {
        return currPlayedProportion;
    }

    public boolean isInterrupt() {
        return mIsInterrupt;
    }

    public boolean isPlayProcessTTS() {
        return mIsPlayProcessTTS;
    }

    /**
     * State 9 (VOICE_CUSTOMIZE) gives false; any other state, e.g. 1, gives true.
     */
    public void setIsInterrupt(int state) {
        this.mIsInterrupt = state != VOICE_CUSTOMIZE ? true : false;
    }

    /**
     * Setting this true makes isPlaying return true even when no player exists.
     */
    public void setIsPlay(boolean play) {
        this.isPlay = play;
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.mOnAudioListener = listener;
    }

    public void setOnMediaListener(OnMediaListener listener) {
        this.mMediaListener = listener;
    }

    public void setOnTipsMediaListener(OnTipsMediaListener listener) {
        this.mOnTipsMediaListener = listener;
    }
}
