/*
 * Plays a parsed WAV file through an AudioTrack in streaming mode, and can copy each chunk to a
 * TTSAudioRecordHelper. A caller first calls setDataSource, which releases any previous source,
 * parses the file and builds the track (state 1). startPlay then starts a worker thread that reads
 * buffer-sized chunks from the parser and writes them to the track, reporting progress and
 * completion through the listeners. pause, resume, stopPlay and release change the shared state
 * under one ReentrantLock. The worker rechecks that state, the user-stop flag and the parser
 * identity on every loop to decide whether to wait, go on or exit.
 */
package com.pelnerex.ai.commonlib.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class WavPlayer {
    /**成功*/
    public static final int SUCCESS = 0;
    /**失败，不存在文件*/
    public static final int ERROR_FILE_NOT_FOUND = -1;
    /**失败，解析文件失败*/
    public static final int ERROR_FILE_PARSER_FAIL = -2;

    private static final String TAG = "WavPlayer";

    private WavFileParser mWavFileParser;
    private AudioTrack mAudioTrack;

    /**
     * Guards state, mWavFileParser and mAudioTrack between the caller's thread and the playback
     * worker; the worker holds it around every read and write, so a pause, stop or release waits
     * until the current chunk is done.
     */
    private ReentrantLock mReentrantLock = new ReentrantLock();

    private volatile int state;   // 播放器内部状态，0:一切重置为初始状态;  1:准备完毕;   2:正在播放; 3:停止;  4:彻底释放; 5.文件解析失败; 6.暂停;
    /**
     * Set by stopPlay and cleared by startPlay; it lets the worker tell a real stop from a pause,
     * since a paused worker keeps looping only while this is false.
     */
    private volatile boolean isUserStop; // 是否是用户需求的停止播放，而非暂停播放

    /**
     * Reused chunk buffer sized to the track's minimum buffer; each parser read fills it, and the
     * same bytes go to the track and to the record helper.
     */
    private byte[] mAudioContainer;
    private int mMinBufferSize;

    private long mDuration; // 音频总时长
    private long mCurrPosition;  // 已播放的音频数据，以字节为单位
    private long mCurrDuration;   // 当前播放的时间，以毫秒为单位

    private OnCompleteListener mCompleteListener;
    private OnProgressListener mProgressListener;
    private TTSAudioRecordHelper mTTSAudioRecordHelper;

    public interface OnCompleteListener {
        // 正常播放,到达文件尾末,而非用户主动停止的回调
        void onNormallyComplete();
        // 正常播放结束，延时400毫秒后的回调
        void onComplete();
    }

    public interface OnProgressListener {
        void onProgress(long nowProgress, long duration);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.mCompleteListener = onCompleteListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.mProgressListener = onProgressListener;
    }

    public void setTTSAudioRecordHelper(TTSAudioRecordHelper ttsAudioPlayHelper) {
        this.mTTSAudioRecordHelper = ttsAudioPlayHelper;
    }

    /**
     * Converts bytes played to milliseconds by dividing by bytes per second (sample rate × bytes
     * per sample × channels). For example, 16000 Hz 16-bit mono gives 32000 bytes per second, so
     * 64000 bytes played is 2000 ms. Returns 0 when no parser is set.
     */
    private long calculateCurrPosition() {
        if (this.mWavFileParser != null) {
            return mCurrPosition * 1000 / (mWavFileParser.getAudioSample() * (mWavFileParser.getAudioBit() / 8) * (mWavFileParser.isMono() ? 1 : 2));
        }
        return 0;
    }

    public WavPlayer() {
        state = 0;
    }

    /*************************************************************
     * 功能: 初始化AudioTrack对象
     *************************************************************/
    private void initAudioTrack(float speed) {
        // Channel layout and encoding follow the parsed header: 8 and 16 bits map to the matching
        // PCM encodings, and any other bit depth is treated as float PCM.
        int chanelCount = mWavFileParser.isMono() ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bitsCount = mWavFileParser.getAudioBit() == 8 ? AudioFormat.ENCODING_PCM_8BIT :
                (mWavFileParser.getAudioBit() == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_FLOAT);
        int sample = mWavFileParser.getAudioSample();
        mMinBufferSize = AudioTrack.getMinBufferSize(sample, chanelCount, bitsCount);
        mAudioContainer = new byte[mMinBufferSize];

        // A session id of -1 means there is no recording session. Otherwise the track joins the
        // recorder's audio session, using the music stream only on the models listed in fixVoice
        // and the voice-call stream elsewhere.
        if(null != mTTSAudioRecordHelper && mTTSAudioRecordHelper.getAudioRecordSessionId() != -1) {
            Log.i(TAG, "initAudioTrack, AudioRecordSessionId:" + mTTSAudioRecordHelper.getAudioRecordSessionId());
            int streamType = fixVoice() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
            // The track buffer holds two of the minimum-size chunks that the worker writes at a
            // time.
            mAudioTrack = new AudioTrack(streamType, sample, chanelCount, bitsCount,
                    2 * mMinBufferSize, AudioTrack.MODE_STREAM, mTTSAudioRecordHelper.getAudioRecordSessionId());
        } else {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample, chanelCount, bitsCount,
                    2 * mMinBufferSize, AudioTrack.MODE_STREAM);
        }

        // Playback speed is applied only on API 23 and later; on older releases the speed argument
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = mAudioTrack.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mAudioTrack.setPlaybackParams(playbackParams);
        }
        // Reaching state 1 is what lets startPlay launch the worker.
        state = 1;
    }

    /*************************************************************
     * 功能: 暂停播放
     *************************************************************/
    public boolean pause() {
        // Only a playing player can pause. State 6 makes the worker loop in its wait branch
        // instead of reading, so the file position is kept for resume.
        if (isPlaying()) {
            mReentrantLock.lock();
            try {
                this.state = 6;
                if (this.mAudioTrack != null) {
                    this.mAudioTrack.pause();
                }
            } finally {
                mReentrantLock.unlock();
            }

            if(null != mTTSAudioRecordHelper){
                mTTSAudioRecordHelper.setStartTTS(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /*************************************************************
     * 功能: 释放AudioTrack资源
     *************************************************************/
    public void release() {
        mReentrantLock.lock();
        try {
            // State 4 and the nulled parser and track make any running worker return at its next
            // check, because every check needs a state other than 4 and non-null references.
            this.state = 4;
            if (this.mWavFileParser != null) {
                this.mWavFileParser.release();
                this.mWavFileParser = null;
            }
            if (this.mAudioTrack != null) {
                this.mAudioTrack.release();
                this.mAudioTrack = null;
            }
        } finally {
            mReentrantLock.unlock();
        }

        if(null != mTTSAudioRecordHelper){
            mTTSAudioRecordHelper.setStartTTS(false);
        }
    }

    /*************************************************************
     * 功能: 恢复播放
     *************************************************************/
    public boolean resume() {
        // Resumes only from state 6. Restoring state 2 lets the waiting worker fall through to
        // reading again from where it stopped.
        if (isPaused()) {
            mReentrantLock.lock();
            try {
                this.state = 2;
                if (this.mAudioTrack != null) {
                    this.mAudioTrack.play();
                }
            } finally {
                mReentrantLock.unlock();
            }

            if(null != mTTSAudioRecordHelper){
                mTTSAudioRecordHelper.setStartTTS(true);
            }
            return true;
        } else {
            return false;
        }
    }

    /*************************************************************
     * 功能: 解析音频文件并初始化AudioTrack，成功后播放器进入准备完毕状态
     * 参数: String sourceFilePath    音频文件路径
     * 返回: int    SUCCESS：成功，ERROR_FILE_NOT_FOUND：文件不存在，ERROR_FILE_PARSER_FAIL：文件解析失败
     *************************************************************/
    public int setDataSource(String sourceFilePath) {
        // Releasing first stops any worker bound to the old parser, since the new parser instance
        // no longer matches the one that worker captured.
        this.release();

        File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists()) {
            this.mWavFileParser = new WavFileParser(sourceFile);
            if (mWavFileParser.isParserSuccessed()) {
                this.mDuration = mWavFileParser.getDuration();
                initAudioTrack(1);
                return SUCCESS;
            } else {
                Log.e(TAG, "wav file is parsered fail!");
                // A missing file or a failed parse leaves state 5, so startPlay refuses to start
                // until a later call succeeds.
                this.state = 5;
                return ERROR_FILE_PARSER_FAIL;
            }
        } else {
            Log.e(TAG, "wav file is not exist!");
            this.state = 5;
            return ERROR_FILE_NOT_FOUND;
        }
    }

    /*************************************************************
     * 功能: 解析音频文件并以指定播放速度初始化AudioTrack，成功后播放器进入准备完毕状态
     * 参数: String sourceFilePath    音频文件路径
     *       float speed    播放速度
     * 返回: int    SUCCESS：成功，ERROR_FILE_NOT_FOUND：文件不存在，ERROR_FILE_PARSER_FAIL：文件解析失败
     *************************************************************/
    public int setDataSource(String sourceFilePath, float speed) {
        // Same steps as the one-argument form, but the given speed goes into the track's playback
        // parameters.
        this.release();

        File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists()) {
            this.mWavFileParser = new WavFileParser(sourceFile);
            if (mWavFileParser.isParserSuccessed()) {
                this.mDuration = mWavFileParser.getDuration();
                initAudioTrack(speed);
                return SUCCESS;
            } else {
                Log.e(TAG, "wav file is parsered fail!");
                this.state = 5;
                return ERROR_FILE_PARSER_FAIL;
            }
        } else {
            Log.e(TAG, "wav file is not exist!");
            this.state = 5;
            return ERROR_FILE_NOT_FOUND;
        }
    }

    /**
     * 功能: 开始播放，在工作线程中循环读取音频数据并写入AudioTrack
     */
    public synchronized void startPlay() {
        // Clearing the flag first keeps a stop from earlier playback from ending the new worker.
        // Only state 1 starts a worker, so after a stop or release setDataSource must be called
        // again.
        this.isUserStop = false;
        if (1 == this.state) {
            // The worker captures the parser it was started for and exits once the field points
            // elsewhere, so a worker left from an earlier source never touches a new one.
            final WavFileParser startParser = mWavFileParser;
            new Thread(
                    new Runnable() {
                        public void run() {
                            // The byte counter restarts at zero for each run.
                            mCurrPosition = 0;
                            mReentrantLock.lock();
                            try {
                                if (mWavFileParser != startParser) {
                                    return;
                                }
                                state = 2;
                                if (mAudioTrack != null) {
                                    mAudioTrack.play();
                                }
                            }
                            finally {
                                mReentrantLock.unlock();
                            }
                            while (true) {
                                // Each pass sleeps 10 ms before taking the lock, giving pause,
                                // stop and release a chance to acquire it between chunks.
                                SystemClock.sleep(10);
                                mReentrantLock.lock();
                                int read;
                                try {
                                    // continue inside the try still runs the finally block, so the
                                    // lock is released on every wait pass.
                                    if (6 == state && !isUserStop && mWavFileParser == startParser) { // 到这里，正常暂停的线程是不会停止，而成为了一个循环线程
                                        SystemClock.sleep(10);
                                        continue;       // 正常暂停，需要线程在暂停状态就进行循环等待，等待恢复
                                    }
                                    if (isUserStop || 4 == state || mWavFileParser == null || mAudioTrack == null || mWavFileParser != startParser) {
                                        return;   // 用户主动停止，或者彻底释放，才进行线程的实质的停止
                                    }
                                    // A negative read is handled below as end of file, and zero as
                                    // a failed read.
                                    read = mWavFileParser.nextAudio(mAudioContainer);
                                    mCurrPosition += read;
                                } finally {
                                    mReentrantLock.unlock();
                                }

                                // End of file: the track is stopped and completion reported only
                                // if this worker still owns the current source and the user has
                                // not stopped it. onNormallyComplete fires at once. The thread
                                // then sleeps 400 ms while still holding the lock, so a release
                                // call waits through that delay before the helper is told TTS
                                // ended and onComplete fires.
                                if (read < 0) {
                                    mReentrantLock.lock();
                                    try {
                                        // 用户主动停止或已释放时不做处理
                                        if (!isUserStop && 4 != state && mWavFileParser != null && mAudioTrack != null && mWavFileParser == startParser) {
                                            state = 3;
                                            mAudioTrack.stop();
                                            if (mCompleteListener != null && !isUserStop) {
                                                mCompleteListener.onNormallyComplete();
                                            }
                                            SystemClock.sleep(400);
                                            if(null != mTTSAudioRecordHelper){
                                                if(!isUserStop){
                                                    mTTSAudioRecordHelper.setStartTTS(false);
                                                }
                                            }
                                            if (mCompleteListener != null && !isUserStop) {
                                                mCompleteListener.onComplete();
                                            }
                                        }
                                    } finally {
                                        mReentrantLock.unlock();
                                    }
                                    return;
                                }
                                // A zero-byte read ends playback in state 5 with no completion
                                // callback.
                                if (read == 0) {
                                    state = 5;
                                    if(null != mTTSAudioRecordHelper) {
                                        mTTSAudioRecordHelper.setStartTTS(false);
                                    }
                                    return;
                                }

                                mReentrantLock.lock();
                                try{
                                    // The state is rechecked after the unlocked gap, so a stop or
                                    // release that landed during the read skips writing this
                                    // chunk.
                                    if (isUserStop || 4 == state || mWavFileParser == null || mAudioTrack == null || mWavFileParser != startParser) {
                                        return;   // 用户主动停止，或者彻底释放，才进行线程的实质的停止
                                    }
                                    if (mProgressListener != null) {
                                        mProgressListener.onProgress(calculateCurrPosition(), mDuration);    // 下发播放的进度给调用端
                                    }
                                    if(null != mTTSAudioRecordHelper){
                                        // The helper gets a length rounded down to whole 16-bit
                                        // samples, so 1023 bytes becomes 1022; the track itself
                                        // gets the full read.
                                        int length = read/2*2;
                                        mTTSAudioRecordHelper.writeTTS(mAudioContainer, 0, length);
                                    }

                                    // This blocking write can wait until the track has room, and
                                    // the lock stays held meanwhile.
                                    mAudioTrack.write(mAudioContainer, 0, read);
                                } finally {
                                    mReentrantLock.unlock();
                                }
                            }
                        }
                    }
            ).start();
        }else {
            Log.e("testlog", "state:"+state);
        }
    }

    /**
     * 功能: 停止播放
     */
    synchronized
    public void stopPlay() {
        // The flag is set before the state check so that a paused worker, whose wait branch needs
        // it false, also exits. The track is stopped only if it was playing.
        this.isUserStop = true;
        if (isPlaying()) {
            mReentrantLock.lock();
            try {
                state = 3;
                if(mAudioTrack != null) mAudioTrack.stop();
            } finally {
                mReentrantLock.unlock();
            }
        }
        if(null != mTTSAudioRecordHelper){
            mTTSAudioRecordHelper.setStartTTS(false);
        }
    }

    synchronized
    public boolean isPaused() {
        if (6 == state)
            return true;
        else
            return false;
    }

    synchronized
    public boolean isPlaying() {
        if (2 == state)
            return true;
        else
            return false;
    }

    synchronized
    public boolean isUserStop() {
        return this.isUserStop;
    }

    /**
     * True only for the two model names listed; initAudioTrack then uses the music stream instead
     * of the voice-call stream when it shares a record session.
     */
    public static boolean fixVoice() {
        if(Build.MODEL.equals("AKA-AL10") ||
                Build.MODEL.equals("M852Q")) {
            return true;
        }
        return false;
    }
}
