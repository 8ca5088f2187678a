/*
 * Plays WAV prompts through one shared WavPlayer and reports start, progress, completion and
 * errors to three optional listeners. getMediaPlayer returns a single lazily built instance and
 * resets FILE_PATH from the test flag on every call. initPlayer creates the player on first use,
 * registers this object as its progress listener, and loads each new source after letting the
 * TTSAudioRecordHelper trim its TTS file. playTTS and playTipsNotShowHint take full paths, while
 * playTips looks up a name under FILE_PATH. Each play installs a new completion listener after
 * starting playback. The static flag mIsPlayProcessTTS decides whether progress is passed on, and
 * mIsInterrupt records whether the current prompt may be cut off.
 */
package com.pelnerex.localrec.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;

public class MediaPlayerUtil implements WavPlayer.OnProgressListener {
    private final String TAG = MediaPlayerUtil.class.getSimpleName();
    /**
     * 文件夹路径
     */
    public static String FILE_PATH;
    //是否是测试
    private static boolean mIsTestDebug;
    /**
     * Voice type codes passed to playTips and handed back to OnTipsMediaListener. Only
     * VOICE_CUSTOMIZE changes behaviour in this class: it makes the prompt non-interruptible.
     */
    public static final int VOICE_RETRY_ANSWER = 1;    //不能识别，请重新作答！
    public static final int VOICE_ID_ERROR = 2;         //当前身份证账号不是认证身份证，请您换身份证或联系在线客服。
    public static final int VOICE_TTS_ERROR = 3;        //远程tts 使用本地tts播报
    public static final int VOICE_TTS_TEST = 4;         //不完素材自定义TTS
    public static final int VOICE_FACE_FRAME_PROMPT = 5;//人脸框提示
    public static final int VOICE_FACE_LESS_NUM = 6;    //人脸数量不够
    public static final int VOICE_FACE_OUT_NUM = 7;     //人脸数量超出
    public static final int VOICE_FACE_FRAME_PROMPT_FACE = 8;  //人脸丢框后人脸框提示
    public static final int VOICE_CUSTOMIZE = 9;  //自定义
    public static final int VOICE_ASR_GUIDE_LANGUAGE = 16;  //ASR获取引导语
    public static final int VOICE_PDF_AUDIO = 17;  //PDF 播报语
    public static final int VOICE_IDCARD_GUIDE_LANGUAGE = 18;  //身份证识别引导语

    private static MediaPlayerUtil msMediaPlayer;
    /**
     * Static, so every caller of the singleton drives the same player; close is the only method
     * that sets it back to null.
     */
    private static WavPlayer player;
    /**
     * Manual playing flag, set through setIsPlay and cleared by close or when initPlayer builds a
     * new player; isPlaying ORs it with the player's own state.
     */
    private boolean isPlay;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Every play method sets this to true at its start, except playTips with VOICE_CUSTOMIZE,
     * which sets it to false; setIsInterrupt can also set it.
     */
    private boolean mIsInterrupt = true; //是否可被中断
    /**
     * Static, and only the playTipsNotShowHint forms clear it to hide progress; every other play,
     * a failed start and tips completion set it back to true.
     */
    private static boolean mIsPlayProcessTTS = true; //是否播放过程的音频
    /**
     * Written in onProgress on the player's callback and read later on the main thread, so the
     * listener gets whatever value is current when the posted task runs.
     */
    private float currPlayedProportion = 0f; //当前已播放比率
    private TTSAudioRecordHelper mTTSAudioRecordHelper;

    public static float TTS_SPEED = 1.0f;

    /**
     * FILE_PATH is reassigned on every call, so a change made through setIsTest only affects the
     * path from the next getMediaPlayer call on.
     */
    public static MediaPlayerUtil getMediaPlayer() {

        if (msMediaPlayer == null) {
            msMediaPlayer = new MediaPlayerUtil();
        }
        if (mIsTestDebug) {
            FILE_PATH = MsFileUtils.getTestTtsFolder();
        } else {
            //语音文件存放路径
            FILE_PATH = MsFileUtils.getTtsFolder();
        }
        return msMediaPlayer;
    }

    /**
     * Returns the status from setDataSource, and callers treat any nonzero value as failure.
     * maybeInterrupt runs before the new source loads so the helper can pull its TTS write
     * position back if a TTS prompt was being recorded. The progress listener and helper are
     * attached only when the player is created; setTTSAudioRecordHelper keeps a later helper in
     * step.
     */
    private int initPlayer(String path, float rate) {
        if (mTTSAudioRecordHelper != null) {
            mTTSAudioRecordHelper.maybeInterrupt();
        }
        if (player == null) {
            isPlay = false;
            player = new WavPlayer();
            player.setOnProgressListener(this);
            player.setTTSAudioRecordHelper(mTTSAudioRecordHelper);
        }
        return player.setDataSource(path, rate);
    }

    /**
     * Unlike destoryMediaPlayer, this also drops the static reference, so the next play builds a
     * new WavPlayer and registers this object as its progress listener again.
     */
    public void close() {
        isPlay = false;
        destoryMediaPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void destoryMediaPlayer() {
        if (player != null) {
            player.release();
        }
    }

    public boolean isPaused() {
        boolean isPaused = false;
        if (player != null) {
            isPaused = player.isPaused();
        }
        return isPaused;
    }

    /**
     * True when either the manual flag from setIsPlay or the player itself reports playing; with
     * no player, only the manual flag counts.
     */
    public boolean isPlaying() {
        boolean isPlay = false;
        if (player != null) {
            isPlay = this.isPlay || player.isPlaying();
        } else {
            isPlay = this.isPlay;
        }
        return isPlay;
    }

    @Override
    public void onProgress(long played, final long total) {
        // Turns the two byte counts into a fraction, e.g. 8000 of 32000 gives 0.25, and posts
        // delivery to the main looper. The media listener gets it only while mIsPlayProcessTTS is
        // true, so playTipsNotShowHint playback sends no progress here.
        currPlayedProportion = (float) played / total;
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
     * Returns false without acting unless a player exists and is playing; resume works the same
     * way for the paused state.
     */
    public boolean pause() {
        boolean result = false;
        if (player != null && player.isPlaying()) {
            result = player.pause();
        }
        return result;
    }

    public void playTTS(String path) {
        playTTS(path, TTS_SPEED);
    }

    public void playTips(String fileName, String tipsTitle, int type) {
        playTips(fileName, tipsTitle, type, TTS_SPEED);
    }

    public void playTipsNotShowHint(String path) {
        playTipsNotShowHint(path, -1);
    }

    public boolean resume() {
        boolean result = false;
        if (player != null && player.isPaused()) {
            result = player.resume();
        }
        return result;
    }

    public void setTTSAudioRecordHelper(TTSAudioRecordHelper helper) {
        this.mTTSAudioRecordHelper = helper;
        if (player != null) {
            player.setTTSAudioRecordHelper(helper);
        }
    }

    public void setTtsSpeed(float mSpeed) {
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stopPlay();
        }
    }

    public void playTTS(String path, float rate) {
        // On a nonzero status, both the media listener and the audio listener get the error and no
        // completion listener is installed. The completion listener is set after startPlay and
        // replaces the one from any earlier play.
        mIsInterrupt = true;
        int status = initPlayer(path, rate);
        if (status != 0) {
            MsLog.e(TAG, "播放tips异常：status:" + status + ", path:" + path);
            if (mMediaListener != null) {
                mMediaListener.onError("播放文件异常：" + status);
            }
            if (mOnAudioListener != null) {
                mOnAudioListener.onError("播放文件异常：" + status);
            }
            return;
        }
        mIsPlayProcessTTS = true;
        player.startPlay();
        if (mOnAudioListener != null) {
            mOnAudioListener.onStart();
        }
        // onComplete goes to the media listener and onNormallyComplete to the audio listener. Both
        // are posted to the main looper and fire only if that listener is set when the task runs.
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

    public void playTips(String fileName, final String tipsTitle, final int type, float rate) {
        // Looks up fileName under FILE_PATH as set by the last getMediaPlayer call. The tips
        // listener's onStart fires only after setDataSource succeeds and before startPlay. On
        // failure both flags are reset and the error goes to the media and audio listeners, not to
        // the tips listener.
        final File file = new File(FILE_PATH, fileName);
        String path = file.getAbsolutePath();
        int status = initPlayer(path, rate);
        if (status != 0) {
            mIsPlayProcessTTS = true;
            mIsInterrupt = true;
            MsLog.e(TAG, "播放tips异常：status:" + status + ", path:" + path);
            if (mMediaListener != null) {
                mMediaListener.onError("播放tips异常：" + status);
            }
            if (mOnAudioListener != null) {
                mOnAudioListener.onError("播放tips异常：" + status);
            }
            return;
        }
        //播放成功才去调用onStart
        mIsPlayProcessTTS = true;
        // A VOICE_CUSTOMIZE prompt stays non-interruptible until one of the completion callbacks
        // below, run while its listener is registered, sets the flag back to true.
        if (type == VOICE_CUSTOMIZE) {
            mIsInterrupt = false;
        } else {
            mIsInterrupt = true;
        }
        if (mOnTipsMediaListener != null) {
            mOnTipsMediaListener.onStart(type, tipsTitle);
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
                        // The flags are reset only when a tips listener is registered. The type
                        // and title captured from this call are handed back so the listener can
                        // tell prompts apart.
                        if (mOnTipsMediaListener != null) {
                            mIsPlayProcessTTS = true;
                            mIsInterrupt = true;
                            mOnTipsMediaListener.onTipsCompletion(type, tipsTitle);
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
                            mIsInterrupt = true;
                            mOnAudioListener.onCompletion();
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays a full path rather than a name under FILE_PATH, with progress hidden from the media
     * listener. On failure the progress flag is restored and the error is logged and passed to the
     * tips listener. With type -1 the previous play's completion callback is removed.
     */
    public void playTipsNotShowHint(String fileName, final int type) {
        final String path = fileName;
        mIsPlayProcessTTS = false;
        mIsInterrupt = true;
        int status = initPlayer(path, TTS_SPEED);
        if (status != 0) {
            mIsPlayProcessTTS = true;
            MsLog.e(TAG, "播放tips异常：status:" + status + ", path:" + path);
            if (null != mOnTipsMediaListener) {
                mOnTipsMediaListener.onError("播放tips异常：" + status);
            }
            return;
        }
        player.startPlay();
        // With type -1 playback still starts, but no callback fires when it ends, and
        // mIsPlayProcessTTS stays false until a later play sets it again.
        if (-1 == type) {
            player.setOnCompleteListener(null);
            return;
        }
        player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Set on the player's callback thread before the post, so progress reporting
                // resumes even when no tips listener is registered.
                mIsPlayProcessTTS = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mOnTipsMediaListener) {
                            mOnTipsMediaListener.onTipsCompletion(type, null);
                        }
                    }
                });
            }

            @Override
            public void onNormallyComplete() {

            }
        });
    }

    /**
     * Works like the two-argument form with three differences: the caller chooses whether progress
     * is passed on; a failed start is neither logged nor reported to any listener; and type -1
     * returns without touching the completion listener, so the one installed by the previous play
     * stays in place.
     */
    public void playTipsNotShowHint(String fileName, final int type, boolean isPlayProcessTTS) {
        final String path = fileName;
        mIsPlayProcessTTS = isPlayProcessTTS;
        mIsInterrupt = true;
        int status = initPlayer(path, TTS_SPEED);
        if (status != 0) {
            mIsPlayProcessTTS = true;
            return;
        }
        player.startPlay();
        if (-1 == type) return;
        player.setOnCompleteListener(new WavPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                mIsPlayProcessTTS = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mOnTipsMediaListener) {
                            mOnTipsMediaListener.onTipsCompletion(type, null);
                        }
                    }
                });
            }

            @Override
            public void onNormallyComplete() {

            }
        });
    }

    public static void setIsTest(boolean isTest) {
        mIsTestDebug = isTest;
    }

    public float getCurrPlayedProportion() {
        return currPlayedProportion;
    }

    /**
     * 是否可中断
     */
    public boolean isInterrupt() {
        return mIsInterrupt;
    }

    public boolean isPlayProcessTTS() {
        return mIsPlayProcessTTS;
    }

    public void setIsInterrupt(int type) {
        // Maps a voice type to the interrupt flag: VOICE_CUSTOMIZE gives false, and every other
        // type gives true.
        mIsInterrupt = type != VOICE_CUSTOMIZE;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * 特殊语音播放监听
     */
    public interface OnTipsMediaListener {

        void onTipsCompletion(int voiceType, String text);

        void onError(String error);

        void onStart(int type, String text);
    }

    /**
     * Gets onStart and onTipsCompletion from playTips, and completion and start errors from the
     * two-argument playTipsNotShowHint; every use checks it for null first.
     */
    public OnTipsMediaListener mOnTipsMediaListener;

    /**
     * 设置特殊语音播放监听
     */
    public void setOnTipsMediaListener(OnTipsMediaListener onTipsMediaListener) {
        mOnTipsMediaListener = onTipsMediaListener;
    }

    /**
     * 播放器播放进度
     */
    public interface OnMediaListener {
        void onCompletion();

        void onError(String error);

        void onProgress(float progress);
    }

    /**
     * Gets errors and completion from playTTS, errors from playTips, and progress from any play
     * while mIsPlayProcessTTS is true.
     */
    public OnMediaListener mMediaListener;

    /**
     * 设置播放他监听
     */
    public void setOnMediaListener(OnMediaListener onMediaListener) {
        mMediaListener = onMediaListener;
    }

    /**
     * 播放开始和完成
     */
    public interface OnAudioListener {
        void onCompletion();

        void onError(String error);

        void onStart();
    }

    /**
     * Gets onStart right after startPlay, errors from playTTS and playTips, and onCompletion
     * through onNormallyComplete; playTipsNotShowHint never notifies it.
     */
    private OnAudioListener mOnAudioListener;

    public void setOnAudioListener(OnAudioListener onAudioListener) {
        mOnAudioListener = onAudioListener;
    }
}
