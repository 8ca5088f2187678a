/*
 * Shows a full-screen failure screen and returns one of three results to the caller: restart,
 * cancel, or switch to remote. The reason from the "msg" extra is written into the content view,
 * and the "serialNumber" extra is stored for cleanup. When the self-silence setting is off,
 * destroying the screen deletes files for that serial number. Subclasses change only the layout,
 * through getLayoutId.
 */
package com.chat.selfmsxflib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chat.selfmsxflib.R;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

/**
 * @ Describle 录音失败
 */

public class FailureActivity extends MsBaseActivity {


    //重新通话
    public static final int RESULT_RESTART = 111;
    //转远程
    public static final int RESULT_SELF_TO_REMOTE = 222;
    /**
     * Read once in onCreate from getSelfSilence, defaulting to false; when true, onDestroy keeps
     * the files for serialNumber.
     */
    public boolean isBackUpData;
    private TextView mTvContent;
    private TextView mTvCallAgain;
    private TextView mTvCancel;
    private TextView mTvToRemote;
    private TextView mTvTitle2;
    private String serialNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs before the layout
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        isBackUpData = DoubleRecordConfig.getSelfSilence(this, false);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getLayoutId is overridable, so the landscape subclass swaps the layout without repeating
        // this setup.
        setContentView(getLayoutId());

        mTvTitle2 = findViewById(R.id.tv_title2);
        mTvContent = findViewById(R.id.tv_content);
        mTvCallAgain = findViewById(R.id.tv_call_again);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvToRemote = findViewById(R.id.tv_to_remote);
        // INVISIBLE keeps the view's layout space, so the reason text set below stays hidden
        // without shifting the buttons.
        mTvContent.setVisibility(View.INVISIBLE);

        mTvCallAgain.setOnClickListener(v -> {
            // Passing back the launching intent gives the caller its original extras along with
            // the result code.
            setResult(RESULT_RESTART, getIntent());
            finish();
        });

        mTvCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        });

        mTvToRemote.setOnClickListener(v -> {
            setResult(RESULT_SELF_TO_REMOTE, getIntent());
            finish();
        });
        if(SelfToRemoteUtil.getInstance().isAbleToRemote()){
            mTvToRemote.setVisibility(View.VISIBLE);
        }else{
            mTvToRemote.setVisibility(View.GONE);
        }
        if (getIntent() != null && getIntent().hasExtra("msg")) {
            mTvContent.setText("失败原因: " + getIntent().getStringExtra("msg"));
        }

        if (getIntent() != null && getIntent().hasExtra("serialNumber")) {
            serialNumber = getIntent().getStringExtra("serialNumber");
            MsLog.d(TAG, "serialNumber：" + serialNumber);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!isBackUpData){
            MsLog.e(FailureActivity.class.getSimpleName(), "页面消失：onDestroy");
            // isEmpty is true for both null and "", so nothing is deleted when no serial number
            // was passed.
            if (!TextUtils.isEmpty(serialNumber)){
               MsFileUtils.deleteBySerialNumber(serialNumber);
            }
        }
    }

    public int getLayoutId() {
        return R.layout.sel_rec_activity_failure;
    }
}
