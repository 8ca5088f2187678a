/*
 * Base activity that resets the font scale to the default, applies a theme from setThemeStyle and
 * a white status bar when it is created, and wires an optional title bar found in the subclass
 * layout. The title views are looked up in onStart, so setTitle does nothing and getBackButton
 * returns null until the first onStart has run. showLoadingDialog, dismissLoadingDialog, the
 * message dialogs and onDestroy all share one loading dialog reference. The message dialogs and
 * toasts post their work to the UI thread, so callers on other threads can use them.
 */
package com.pelnerex.ai.commonlib.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.MsConfig;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.commonlib.view.RecordingDialog;

/**
 * 基础Activity实现
 */
public abstract class MsBaseActivity extends AppCompatActivity {

    /**
     * Holds the dialog between showLoadingDialog and dismissLoadingDialog; null means no dialog is
     * held.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * getClass() is resolved at runtime, so this holds the concrete subclass name, e.g.
     * "MainActivity" for a subclass of that name.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Set to this activity in onCreate and null before that; the dialog and toast runnables read
     * it when they run.
     */
    public Context mContext;
    private TextView titleView;
    private ImageButton titleButton;


    /**
     * Calling this again, or with no dialog open, does nothing. destory() runs whenever a dialog
     * is held, also while the activity is finishing. Any exception it throws is dropped, and the
     * reference is cleared in every case.
     */
    public void dismissLoadingDialog() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.destory();
            }
        } catch (final Exception e) {

        } finally {
            mLoadingDialog = null;
        }
    }

    // 禁止修改字体
    @Override
    public Resources getResources() {
        // When the stored font scale differs from 1.0, e.g. 1.3 for a large system font, the
        // configuration is replaced with defaults so text renders at the standard size.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources checks the stored configuration, not newConfig, and resets it when its
        // scale is not 1.0.
        if (newConfig.fontScale != 1.0f)// 非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // setTheme runs after super.onCreate, so a subclass must call super.onCreate before its
        // own setContentView for the theme to apply.
        setTheme(setThemeStyle());// 统一设置主题
        setStatusBarColor2(Color.WHITE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume passes ChatConfig the application context rather than this activity.
        ChatConfig.setContext(getApplicationContext());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any loading dialog still held so it does not outlive the activity.
        dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both views are optional: a layout without these ids leaves them null, and the back
        // button setup is skipped.
        titleView = findViewById(R.id.title_text);
        titleButton = findViewById(R.id.title_left_img_btn);
        if (titleButton != null) {
            titleButton.setImageResource(R.drawable.ms_common_ic_back);
            titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置状态栏颜色
     * @param color 颜色
     */
    public void setStatusBarColor2(int color){
        final int version = android.os.Build.VERSION.SDK_INT;

        // The color is set on every API level; only 23 and above also get dark status icons, which
        // keeps them visible on the white bar requested in onCreate.
        getWindow().setStatusBarColor(color);

        if(version >= 23) {
            // Replaces any earlier system UI flags on the decor view; LAYOUT_FULLSCREEN also lets
            // content draw under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    //创建标题
    @Override
    public void setTitle(int titleId) {
        if(titleView!=null){
            titleView.setText(titleId);
        }
    }


    public void showDialog(String info) {
        // Uses an empty title and a fixed confirm label.
        showDialog("", "确认", info);
    }

    public void showLoadingDialog(String message, boolean cancel) {
        // A dialog shown on a finishing or destroyed activity would attach to a dead window, so
        // the call is ignored.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The instance is fetched once and reused until dismissLoadingDialog clears the field.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance();
        }
        mLoadingDialog.showDialog(MsBaseActivity.this, message, cancel);
    }


    public void showDialog(final String title, final String confirm, final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any loading dialog is closed first so it does not sit over the message.
                dismissLoadingDialog();
                RecordingDialog.getInstance().showDialog(mContext, true, title,
                        info, confirm, "", false, new RecordingDialog.onRecordClickListener() {
                    // Cancel does nothing; only confirm destroys the shared dialog instance.
                    @Override
                    public void OnCancelListener() {
                    }

                    @Override
                    public void OnConfirmListener() {
                        RecordingDialog.getInstance().destory();
                    }
                });
            }
        });
    }

    public void setTitle(String title) {
        if(titleView!=null){
            titleView.setText(title);
        }
    }

    public ImageButton getBackButton(){
        return titleButton;
    }


    /**
     * 设置主题样式
     */
    public int setThemeStyle() {
        // Subclasses override this to pick another theme; onCreate passes the result to setTheme.
        return MsConfig.getTheme();
    }

    /**
     * 吐司
     */
    public void showBaseToast(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mContext is read when the runnable runs on the UI thread, not when it is posted.
                Tools.showToast(mContext, info);
            }
        });
    }

    /**
     * 弹框
     */
    public void showHaveTitleDialog(String info) {
        // Same as showDialog(info), but with a fixed title.
        showDialog("温馨提示", "确认", info);
    }


}
