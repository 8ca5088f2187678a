/*
 * Settings screen with two rows that open bottom-sheet dialogs for voice and text settings, a
 * button that leads to the environment check, and a back button. initView, called from onCreate
 * after the layout is set, routes all four views to onClick. onClick opens a dialog, finishes the
 * activity, or runs the check-list request. That request's callbacks either start
 * EnvironmentCheckListctivity with the parsed list or show a failure toast.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.module.ObjectTranslateHelper;
import com.pelnerex.ai.audiorecordlib.view.VoiceSettingWindow;
import com.pelnerex.ai.audiorecordlib.view.WordsSettingWindow;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.DeviceUtils;
import com.pelnerex.ai.commonlib.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/*
 * 语音与文本设置页面
 * */
public class VoiceAndWordsSettingActivityMs extends MsBaseActivity  implements View.OnClickListener {
    /**
     * Built on the first tap and kept for the activity's lifetime, so reopening shows the same
     * dialog instance with the state it last held.
     */
    private VoiceSettingWindow mVoiceSettingWindow;
    private WordsSettingWindow mWordsSettingWindow;

    /**
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated.
     */
    private void initView(){
        findViewById(R.id.lly_voice_words_words).setOnClickListener(this);
        findViewById(R.id.lly_voice_words_voice).setOnClickListener(this);
        findViewById(R.id.btn_voice_words).setOnClickListener(this);
        findViewById(R.id.title_left_img_btn).setOnClickListener(this);
    }

    /**
     * Cancel flags are reapplied on every show, so back or a tap outside always dismisses the
     * reused dialog.
     */
    private void showVoiceSettingWindow(){
        if (mVoiceSettingWindow == null){
            mVoiceSettingWindow = new VoiceSettingWindow(this,R.style.BottomFullDialog);
        }
        mVoiceSettingWindow.setCancelable(true);
        mVoiceSettingWindow.setCanceledOnTouchOutside(true);
        mVoiceSettingWindow.show();
    }

    private void showWordsSettingWindow(){
        if (mWordsSettingWindow == null){
            mWordsSettingWindow = new WordsSettingWindow(this,R.style.BottomFullDialog);
        }
        mWordsSettingWindow.setCancelable(true);
        mWordsSettingWindow.setCanceledOnTouchOutside(true);
        mWordsSettingWindow.show();
    }

    /**
     * The checks are separate ifs, but a view has one id, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lly_voice_words_words){
            // 设置文本指定的内容
            showWordsSettingWindow();
        }
        if (v.getId() == R.id.lly_voice_words_voice){
            // 语音设置
            showVoiceSettingWindow();
        }
        if (v.getId() == R.id.btn_voice_words){
            // 前往环境检测: the check screen needs the platform's check list, fetched as the SDK start does
            HashMap<String, String> params = new HashMap<>();
            // Request parameters are the configured merchant code and a device code: "3" when
            // DeviceUtils reports HarmonyOS, "2" otherwise.
            params.put("merchantCode", ChatConfig.getMerchantCode(this));
            params.put("device", DeviceUtils.isHarmonyOS() ? "3" : "2");
            // The request is asynchronous; navigation happens only later, in one of the two
            // callbacks.
            ApiManager.getCheckList(this, params, new OkHttpUtils.BaseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    String data;
                    try {
                        // A missing "data" field yields "" from optString, and unparsable JSON
                        // yields null; parseCheckList receives either and reports the result
                        // through isSuccess.
                        data = new JSONObject(response).optString("data");
                    } catch (JSONException e) {
                        data = null;
                    }
                    ObjectTranslateHelper.parseCheckList(data, (isSuccess, checkList) -> {
                        if (isSuccess) {
                            // The parsed list travels to the next screen as the "checkList"
                            // parcelable extra.
                            startActivity(new Intent(VoiceAndWordsSettingActivityMs.this, EnvironmentCheckListctivity.class)
                                    .putParcelableArrayListExtra("checkList", checkList));
                        } else {
                            Tools.showToast(mContext, "检测列表获取失败");
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // A network failure shows the same toast as a failed parse, so the user sees
                    // one message for both cases.
                    Tools.showToast(mContext, "检测列表获取失败");
                }
            });
        }
        if (v.getId() == R.id.title_left_img_btn){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_and_words);

        initView();
    }

    @Override
    public void onStart() {
        // Clears the window title each time the screen becomes visible.
        super.onStart();
        setTitle("");
    }
}
