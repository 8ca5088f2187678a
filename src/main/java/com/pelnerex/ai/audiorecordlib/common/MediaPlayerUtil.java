/*
 * Plays audio files and prompt clips through one static MediaPlayer shared by every instance,
 * reporting start, progress, completion and errors to one OnTipsMediaListener. Each play call
 * resets or creates the player, sets the source and speed, and calls prepareAsync. onPrepared then
 * starts playback and a polling thread that reports progress, and onCompletion reports the end.
 * mIsPlayProcessTTS is false while a prompt clip plays and true otherwise. getMediaPlayer
 * refreshes FILE_PATH, the prompt-clip folder, from the debug flag.
 */
package com.pelnerex.ai.audiorecordlib.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.pelnerex.ai.audiorecordlib.util.AuditionTTSManager;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;

public class MediaPlayerUtil {

	private final String TAG = MediaPlayerUtil.class.getSimpleName();

	public static final int VOCIE_RETRY_ANSWER= 1;
	public static final int VOCIE_ID_ERROR = 2;
	public static final int VOCIE_TTS_ERROR = 3;
	public static final int VOCIE_TTS_TEST = 4;
	public static final int VOCIE_RETRY_ANSWER_AGAIN = 5;

	private static MediaPlayerUtil mediaPlayerUtil;
	/**
	 * Only close sets this to null; initPlayer creates a new one at the next play.
	 */
	private static MediaPlayer player;
	public boolean isPlayerError = false;
	public boolean isDebugOrError =false;
	public int type;
	public String tips;

	public static MediaPlayerUtil getMediaPlayer() {
		if (mediaPlayerUtil == null) {
			mediaPlayerUtil = new MediaPlayerUtil();
		}
		// FILE_PATH is chosen on every call, so setIsTest takes effect at the next getMediaPlayer
		// call.
		if (mIsTestDebug){
			FILE_PATH = MsFileUtils.getTestTtsFolder();
		} else {
			FILE_PATH = MsFileUtils.getTtsFolder();
		}
		return mediaPlayerUtil;
	}

	public static boolean mIsPlayProcessTTS = true; //是否处理tts的过程
	public boolean isPlayProcessTTS(){
		return  mIsPlayProcessTTS;
	}
	private void initPlayer() {
		isPlayerError = false;
		// reset returns an existing player to the idle state so that setDataSource can be called
		// again. The listeners are attached again each time.
		if (player == null) {
			player = new MediaPlayer();
		} else {
			destoryMediaPlayer();
		}
		// 设置音频流的类型
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 通过异步的方式装载媒体资源
		player.setOnPreparedListener(onPreparedListener);
		// 播放错误的监听器
		player.setOnErrorListener(onErrorListener);
		player.setOnCompletionListener(onCompletionListener);

	}
	//调试模式
	public static boolean mIsTestDebug;
	public static float TTS_SPEED = 1.0f;

	/**
	 * 关闭mediaplayer
	 */
	public void close() {
		destoryMediaPlayer();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 销毁mediaPlayer对象
	 */

	public void destoryMediaPlayer() {
		try {
			if (player != null) {
				player.reset();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否在播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	/**
	 * 播放音频文件
	 *
	 * @param filPath
	 */
	public void paly(String filPath) {
		paly(filPath, TTS_SPEED);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public static String FILE_PATH;

	public void playTips(Context mContext, int type, final int times) {

		MsLog.d(TAG, "当前tips播报语速:" + TTS_SPEED);
		initPlayer();
		// Marks a prompt clip as playing. onError, onCompletion and a failed setup set this back
		// to true.
		mIsPlayProcessTTS = false;
		//本地资源文件
		String tipsName = "";
		switch (type) {
			case VOCIE_RETRY_ANSWER:
				tipsName = "local_tts_portrait_001.mp3";
				break;
			case VOCIE_ID_ERROR:
				tipsName = "local_tts_portrait_002.mp3";
				break;
			case VOCIE_TTS_ERROR:
				tipsName = "local_tts_portrait_003.mp3";
				break;
			case VOCIE_TTS_TEST:
				tipsName = "local_tts_portrait_004.mp3";
				break;
			case VOCIE_RETRY_ANSWER_AGAIN:
				tipsName = "local_tts_portrait_005.mp3";
				break;
			default:
				break;
		}


		try {
			File tips = new File(FILE_PATH, tipsName);
			String tipsPath  = tips.getAbsolutePath();
			String tipstt  =AuditionTTSManager.RemindTTS_MAP.get(tipsName);
			if (this.mOnTipsMediaListener != null){
				// onStart fires before the source is set, so a missing clip produces onStart
				// followed by onError. The looked-up text is also kept in tips for
				// onTipsCompletion.
				this.mOnTipsMediaListener.onStart(type,tipstt);
			}
			player.setDataSource(tipsPath);
			isDebugOrError = true;
			this.type = type;
			this.tips = tipstt;
			setPlayerSpeed(player,TTS_SPEED);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			MsLog.e(TAG, "播放异常:" + e.getMessage());
			mIsPlayProcessTTS = true;
			if (mOnTipsMediaListener != null) {
				mOnTipsMediaListener.onError(e.getMessage());
			}
		}
	}

	/**
	 * Below Android 6.0 (API 23) the speed is not applied and playback runs at normal speed.
	 */
	private void setPlayerSpeed(MediaPlayer player, float speed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//android6.0以上才能设置这个
			//其实播放语速就是播放速度
			PlaybackParams mParams = player.getPlaybackParams();
			mParams.setSpeed(speed);
			player.setPlaybackParams(mParams);
		}
	}

	// 播放音频
	public void start() {
		if (player != null) {
			player.start();
		}
	}

	// 停止播放
	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * Plays any file. type and tips keep the values of the last playTips call, and
	 * onTipsCompletion reports those values when this file ends.
	 */
	public void paly(String filPath,float speed) {
		initPlayer();
		try {
			mIsPlayProcessTTS = true;
			isDebugOrError =false;
			player.setDataSource(filPath);
			setPlayerSpeed(player,speed);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (mOnTipsMediaListener != null) {
				mOnTipsMediaListener.onError(e.getMessage());
			}
		}
	}

	/*==============================进度条处理===============================================*/
	public MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// 开始播放音频
			mp.start();
			// 创建一个线程展示当前音频播放的实时进度
			startProgress();
		}
	};

	public MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			isPlayerError = true;
			mIsPlayProcessTTS = true;
			MsLog.e(TAG, "Meida_Error 播放异常:" + what + " " + extra);
			if (mOnTipsMediaListener != null) {
				mOnTipsMediaListener.onError("Meida_Error 播放异常:" + what + " " + extra);
			}
			// Returning false makes MediaPlayer call the completion listener next. Because
			// isPlayerError is set, playerCompletion only logs and reports no completion.
			return false;
		}
	};

	private void playerCompletion(MediaPlayer mp) {

		if (mp != null) {
			int currentPosition = mp.getCurrentPosition();
			int duration = mp.getDuration();
			if (isPlayerError){
				MsLog.e(TAG, "_________________onCompletion 播放异常" +
						" isPlaying:" + mp.isPlaying() +
						", CurrentPosition:" + currentPosition +
						", Duration:" + duration);
				return;
			}

			MsLog.d(TAG, "_________________onCompletion" +
					" isPlaying:" + mp.isPlaying() +
					", CurrentPosition:" + currentPosition +
					", Duration:" + duration);

			// Completion is reported only once the player has stopped.
			if (!mp.isPlaying()){
				mIsPlayProcessTTS = true;
				if (mOnTipsMediaListener != null) {
					mOnTipsMediaListener.onTipsCompletion(type,tips);
				}
				isDebugOrError = false;
			}
		}
	}

	public MediaPlayer.OnCompletionListener onCompletionListener =new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			playerCompletion(mp);
		}
	};

	/**
	 * 功能：开启一个线程，用来实时更新当前播放时间，可通过播报
	 * 播放时间，其实就是一个计时器
	 */
	private void startProgress() {
		// Polls every 150 ms until playback stops, the position is within 200 ms of the end, or no
		// listener is set. While the reported position is under 200 ms, the elapsed sleep time is
		// used in its place. For example, with a duration of 3000 ms and position 0 after one
		// sleep, progress is 150 / 3000 = 0.05.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int currentTime = 0; // 当前时间
					// 获取录音时间(即播放音频的总时间)
					int duration = player!=null?player.getDuration():0;
					while (player != null &&player.isPlaying()&&player.getCurrentPosition()<duration-200) {
						try {
							// 150ms更新一次状态
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						currentTime +=150;
						if (mOnTipsMediaListener != null&& player !=null) {
							try {
								int  progress =  player.getCurrentPosition();
								if (currentTime > progress && progress < 200) {
									progress = currentTime;
								}

								if (progress <duration){
									mOnTipsMediaListener.onProgress((float) progress/duration);
								} else {
									mOnTipsMediaListener.onProgress(1F);
								}

							} catch (Exception e) {
								MsLog.e(TAG, "startProgress 异常：" + e.getMessage());
							}
						} else {
							return;
						}
					}
				} catch (Exception e) {
					MsLog.e(TAG, "startProgress 异常：" + e.getMessage());
				}
			}
		}).start();
	}

	/*=========================================tips播放监听器==================================================*/
	public OnTipsMediaListener mOnTipsMediaListener;
	public void setOnTipsMediaListener(OnTipsMediaListener listener){
		this.mOnTipsMediaListener = listener;
	}

	/**
	 * The speed is read when paly(String) or playTips is called, so it does not change playback
	 * already prepared.
	 */
	public void setTtsSpeed(float speed){
		TTS_SPEED = speed;
	}

	public interface OnTipsMediaListener {
		void onStart(int type,String tips);
		void onProgress(float progress);
		void onTipsCompletion(int type,String tips);
		void onError(String error);
	}

	public static void setIsTest(boolean isTest) {
		mIsTestDebug = isTest;
	}
}
