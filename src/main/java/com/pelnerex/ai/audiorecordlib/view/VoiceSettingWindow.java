/*
 * Shows a bottom-anchored dialog where the user picks a speech rate of 0.8, 1.0 or 1.2 and hears a
 * sample read at that rate. Checking a radio button runs clickType, which saves the rate as a
 * percent through DoubleRecordConfig. initTTS then asks AuditionTTSManager for a sample, and its
 * success callback measures a fixed file and hands off to the UI thread, where playTTs plays it
 * through MediaPlayerUtil with a speaker animation. show() maps the saved percent string to a
 * button, so checking it starts this chain; onStart replays a sample already fetched and onStop
 * stops and closes the player. Only the Activity constructor builds the views and sets mContext,
 * and the other methods rely on them.
 */
package com.pelnerex.ai.audiorecordlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.util.AuditionTTSManager;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.utils.MediaPlayerUtil;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.WavFileParser;
import com.pelnerex.ai.commonlib.view.LoadingDialog;

import java.io.File;
import java.io.IOException;

public class VoiceSettingWindow extends Dialog {
    private RadioButton rbSmall, rbDefault, rbBig;
    /**
     * Multipliers shown to the user. show() compares oldSpeed against them with ==, which is exact
     * because oldSpeed is only ever assigned one of these constants.
     */
    private final float SIZE_SMALL = 0.8f;
    private final float SIZE_DEFAULT = 1.0f;
    private final float SIZE_BIG = 1.2f;
    /**
     * Percent forms of the same rates. clickType parses the chosen one into the float saved by
     * initTTSInfo, so "120" becomes 120.0.
     */
    private final String STRING_SMALL = "80";
    private final String STRING_DEFAULT = "100";
    private final String STRING_BIG = "120";
    private float oldSpeed;
    private TextView tvShow;
    private Activity mContext;
    private AnimationDrawable mAnim;
    private String mFileName = "test.mp3";
    /**
     * Sample length in seconds, set by the download callback and shown by playTTs with one second
     * added.
     */
    private float mp3Length = 0;
    private TextView tvLength;
    /**
     * Set once a sample has been fetched and measured, so onStart can replay it without a new
     * request.
     */
    private boolean isDownTTS = false;
    private File mResourceFile;
    private AuditionTTSManager mAuditionTTSManager;
    private LoadingDialog mLoadingDialog;
    private String strText="播放测试";
    /**
     * Percent string of the current rate. The constructor loads it from the saved setting and
     * show() maps it back to a radio button.
     */
    private String oldSpeedNew="100";
    private ImageView ivShow;

    public VoiceSettingWindow(Context context) {
        super(context);
    }

    public VoiceSettingWindow(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Applies a newly checked rate: it updates the label, keeps both forms of the rate, saves the
     * rate with the font size, then fetches a new sample so the user hears the change.
     */
    private void clickType(float newSpeed,String oldSpeedNew) {
        tvShow.setText("当前语速是"+newSpeed+"倍速");
        this.oldSpeed = newSpeed;
        this.oldSpeedNew=oldSpeedNew;
        // The font size is read back only so that initTTSInfo, which writes both values, keeps it
        // as it was.
        float  sizeFont= DoubleRecordConfig.getFontSize(mContext.getApplicationContext());
        DoubleRecordConfig.initTTSInfo(mContext.getApplicationContext(), sizeFont,Float.parseFloat(oldSpeedNew));
        initTTS();
    }

    /**
     * Shows the loading dialog (canBack false) and requests a sample. The manager and its listener
     * are created on the first call and reused, so later calls only trigger getTTS again;
     * successTTS or failTTS closes the dialog.
     */
    private void initTTS() {
        showLoadingDialog("正在加载播放音频",false);
        if (mAuditionTTSManager == null) {
            mAuditionTTSManager = new AuditionTTSManager(mContext);
            mAuditionTTSManager.setDownTTSListener(new AuditionTTSManager.DownTTSListener() {
                @Override
                public void success() {
                    Log.e("语速","播放的文件路径-->"+mResourceFile.getAbsolutePath());
                    // Playback and isDownTTS both depend on the manager having written the file at
                    // mResourceFile.
                    if (mResourceFile.exists()) {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        double duration=0;
                        try {
                            mediaPlayer.setDataSource(mResourceFile.getPath());
                            mediaPlayer.prepare();
                             // getDuration is in milliseconds, so 4500 becomes 4.5 seconds; an
                             // IOException leaves the value at 0.
                             duration = mediaPlayer.getDuration()/1000d;
                        }catch (IOException e){

                        }
                            // The probe player is stopped and released after an IOException as
                            // well as after a successful prepare.
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        mp3Length= (float) duration;
                        WavFileParser wavFileParser = new WavFileParser(mResourceFile);
                        // This replaces the MediaPlayer reading, so only the parser's duration
                        // divided by 1000 reaches successTTS and playTTs.
                        mp3Length=wavFileParser.getDuration()/1000L;
                        successTTS(mp3Length);
                        // Set after playback is posted, so a later onStart replays this file
                        // instead of fetching again.
                        isDownTTS = true;
                    }

                }

                @Override
                public void fail(String errorMessage) {
                    failTTS(errorMessage);
                }
            });
        }
        mAuditionTTSManager.getTTS(true);
    }

    /**
     * Posts to the UI thread because the loading dialog and the toast must be touched there,
     * whatever thread the manager's callback ran on.
     */
    private void failTTS(final String msg) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Tools.showToast(mContext, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Closes the loading dialog and plays on the UI thread, where the TextView and the animation
     * can be changed.
     */
    private void successTTS(final float duration) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                playTTs(oldSpeed);
            }
        });
    }

    /**
     * Shows the length plus one second, so an mp3Length of 4 reads "5.0″". It installs a listener
     * that stops the animation when playback ends or fails, then plays the file at rate 1.0 and
     * starts the animation.
     */
    private void playTTs(float speed) {
        float time = mp3Length + 1.0f;
        tvLength.setText(time + "″");
        MediaPlayerUtil.getMediaPlayer().setOnMediaListener(new MediaPlayerUtil.OnMediaListener() {
            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onCompletion() {
                mAnim.stop();
            }

            @Override
            public void onError(String msg) {
                mAnim.stop();
            }
        });
        if (mResourceFile.exists()) {
            MediaPlayerUtil.getMediaPlayer().playTTS(mResourceFile.getAbsolutePath(),1.0f);
            mAnim.start();
        }
    }

    /**
     * Builds all view state used by clickType, show(), the media callbacks and onStop. mContext
     * must be an Activity because failTTS and successTTS call runOnUiThread on it.
     */
    public VoiceSettingWindow(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        View contentView = getLayoutInflater().inflate(R.layout.dialog_voice_setting, null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
        tvShow = (TextView) findViewById(R.id.tv_dialog_voice_setting_show);
        tvLength = (TextView) findViewById(R.id.tv_dialog_voice_setting_length);
        ivShow = (ImageView) findViewById(R.id.btn_dialog_voice_setting_);
        rbSmall = (RadioButton) findViewById(R.id.rb_dialog_setting_voice_small);
        rbDefault = (RadioButton) findViewById(R.id.rb_dialog_setting_voice_default);
        rbBig = (RadioButton) findViewById(R.id.rb_dialog_setting_voice_big);
        rbSmall.setText("慢速0.8倍");
        rbDefault.setText("正常1.0倍");
        rbBig.setText("快速1.2倍");
        try{
            // the stored rate reads as "80.0": compared with the percent strings as a whole number
            oldSpeedNew=String.valueOf(Math.round(Float.parseFloat(Tools.getSetSpeedString(mContext))));
        }catch(Exception e){
            // Any parse failure, including a missing stored value, falls back to the normal rate
            // "100".
            oldSpeedNew=STRING_DEFAULT;
        }
        // The play icon's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        mAnim = (AnimationDrawable) ivShow.getBackground();
        //完成
        findViewById(R.id.tv_dialog_setting_voice_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //播放试听语音
        findViewById(R.id.ll_dialog_voice_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during playback are ignored; otherwise each tap fetches and plays a fresh
                // sample.
                if (!MediaPlayerUtil.getMediaPlayer().isPlaying()) {
                    initTTS();
                }
            }
        });
        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.rg_dialog_setting_voice_);
        // Fires only when the checked button changes. The setChecked in show() therefore fetches a
        // sample on the first show or when the rate differs, but not when the same button is
        // already checked.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_dialog_setting_voice_small) {//小号
                    clickType(SIZE_SMALL,STRING_SMALL);
                } else if (checkedId == R.id.rb_dialog_setting_voice_default) {//默认
                    clickType(SIZE_DEFAULT,STRING_DEFAULT);
                } else if (checkedId == R.id.rb_dialog_setting_voice_big) {//最大
                    clickType(SIZE_BIG,STRING_BIG);
                }
            }
        });
        // Fixed path where the fetched sample is read by the success callback and by playTTs.
        mResourceFile = new File(MsFileUtils.getTestTtsFolder(), "local_tts_portrait_004.mp3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the dialog to the bottom of the screen and widens it to the full display width.
        getWindow().setGravity(Gravity.BOTTOM);
        //设置窗口背景,默认背景有内间距
        getWindow().setBackgroundDrawableResource(R.drawable.radius_voice_diaolog_bg);
        //设置窗口宽度为充满全屏
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog.show() runs onStart before show() checks a button, so on a repeat show a sample
        // fetched earlier plays here without a new request.
        if (isDownTTS) {
            if (!MediaPlayerUtil.getMediaPlayer().isPlaying()) {
                playTTs(oldSpeed);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the animation and the player, then closes the player, so nothing keeps sounding
        // after the dialog is hidden.
        mAnim.stop();
        if (MediaPlayerUtil.getMediaPlayer().isPlaying()) {
            MediaPlayerUtil.getMediaPlayer().stop();
        }
        MediaPlayerUtil.getMediaPlayer().close();
    }

    @Override
    public void show() {
        super.show();
        // Any string other than "80" or "120", including the "100" fallback, selects the normal
        // rate.
        if(STRING_SMALL.equals(oldSpeedNew)){
            oldSpeed=SIZE_SMALL;
        }else if(STRING_BIG.equals(oldSpeedNew)){
            oldSpeed=SIZE_BIG;
        }else{
            oldSpeed=SIZE_DEFAULT;
        }
        // Checking the button after super.show() triggers the RadioGroup listener, which saves the
        // rate and fetches a sample whenever the checked button changes.
        if (SIZE_SMALL==oldSpeed) {
            rbSmall.setChecked(true);
        } else if (SIZE_BIG==oldSpeed) {
            rbBig.setChecked(true);
        } else {
            rbDefault.setChecked(true);
        }
    }

    /**
     * 显示加载中的Dialog
     */
    public void showLoadingDialog(String message, boolean canBack) {
        if (mLoadingDialog == null) {
            // The instance is dropped in dismissLoadingDialog, so each show after a dismiss
            // obtains it again from getInstance().
            mLoadingDialog = LoadingDialog.getInstance();
        }
        mLoadingDialog.showDialog(mContext, message, canBack);
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // Nulling the field lets dismissLoadingDialog be called from both callbacks without
            // touching a destroyed dialog twice.
            mLoadingDialog.destory();
            mLoadingDialog = null;
        }
    }

}
