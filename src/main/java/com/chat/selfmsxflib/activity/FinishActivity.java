/*
 * Final screen of a recording session: it sends the recorded video, screen-capture and audio files
 * to the platform, or hands them to a background service, and then shows a success or failure
 * state. On the foreground path, a token request leads to a batch upload. A successful upload
 * starts two asynchronous branches: media synthesis on the platform, and a quality-registration
 * call that runs on a worker thread and is retried while its failure count stays below
 * RE_FAIL_NUM. The shared flags mSynthesisIsSuccess and mQualityIsSuccess let whichever branch
 * finishes second post SUCCESS to WeakHandler. Failures post TOKEN_ERROR, and the retry dialog
 * uses mErrorType, mCurrIndex and the error flags to re-run only the failed steps; when
 * "ms_sdk_is_server_record" is set, nothing is uploaded and success is shown at once.
 */
package com.chat.selfmsxflib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.selfmsxflib.R;
import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.callback.RecordCallback;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.localrec.lib.entity.UpFileEntity;
import com.pelnerex.localrec.lib.model.SynthesisResult;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.model.TokenResult;
import com.pelnerex.localrec.lib.model.UploadFileResult;
import com.pelnerex.localrec.lib.net.AbilityPlatformApiManager;
import com.pelnerex.localrec.lib.net.ResponseCallback;
import com.pelnerex.localrec.lib.service.UpDataServiceNew;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class FinishActivity extends MsBaseActivity {

    private final String TAG = FinishActivity.class.getSimpleName();
    /**
     * Set when the exit dialog opens and cleared when the user chooses to continue or onCreate
     * runs; while it is set, the TOKEN_ERROR handler returns early, so a failure dialog never
     * stacks on the exit dialog.
     */
    public static boolean isBack = false;//dialog是否打开
    /**
     * When true, uploading goes to the background service, success is shown at once, and both
     * finish paths return no result data.
     */
    public boolean isBackUpData;
    private Button btnBusiness;
    /**
     * Created while the activity is being constructed, so its messages run on that thread's
     * looper; network and worker-thread callbacks post here instead of touching views directly.
     */
    private WeakHandler mWeakHandler = new WeakHandler(this);
    private TextView tvText;
    private ImageView iv_success;
    /**
     * Passed to mediaSynthesis and to the background upload entity; it stays 1 when the intent has
     * no "style" extra.
     */
    private int mStyle = 1;
    private AbilityPlatformApiManager mAbilityPlatformApiManager;
    private String mSerialNumber;
    private String mIdcardNumber;
    /**
     * Result data returned on exit when not backing up. It is set only when synthesis fails or the
     * user gives up, and stays null otherwise, so finish then sets just the result code.
     */
    private Intent mIntent = null;
    private ProgressBar pbUpload;
    private TextView tv_progress;
    private String content = "上传失败，请在正常网络下进行上传，是否继续？";
    public static final int TOKEN_ERROR = 1001;
    public static final int SUCCESS = 1004;
    public static final int ERROR = 1005;
    /**
     * Only read by the retry paths, and only while mSynthesisIsError is false.
     */
    private int mErrorType = 0;//0token失败，1视频失败
    private ImageButton iv_left_btn;
    /**
     * Set to 0 by the token step, 1 by the upload, 2 by synthesis and 3 by registration; the retry
     * dialogs only distinguish 0 from non-zero.
     */
    private int mCurrIndex = 0;//上传到哪一步了
    /**
     * Error flags are set by the failing branch and cleared when that branch restarts, so each
     * retry pass re-runs only what is still failed.
     */
    private boolean mSynthesisIsError = false;
    private boolean mQualityIsError = false;
    /**
     * SUCCESS needs both of these; each branch sets its own flag and then checks the other one, so
     * only the branch that finishes second posts SUCCESS.
     */
    private boolean mSynthesisIsSuccess = false;
    private boolean mQualityIsSuccess = false;
    /**
     * Static, so it must be set before this screen starts; it is notified when the handler
     * processes SUCCESS.
     */
    private static RecordCallback sCallback;

    public static void setCallBack(RecordCallback callBack) {
        sCallback = callBack;
    }

    private LinearLayout llProgress, llSuccessView;
    /**
     * Kept after the upload so retries can re-run synthesis or token refresh without uploading
     * again.
     */
    private AbilityPlatformApiManager.BatchUploadResult mBatchUploadResult;
    /**
     * Last map given to updateQuality; a retry re-sends this same map.
     */
    private HashMap<String, String> mQualityMap;
    public static final int RE_FAIL_NUM = 5;//最大重试次数
    /**
     * Counts registration attempts since the last success: it is incremented at the start of each
     * attempt and reset to 0 only on a 200 response.
     */
    private int mOCRFailNum;
    private final int REQUEST_RECORD = 100;
    private TextView tvSuccessTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_rec_activity_finish);
        // Clears any exit-dialog state left in the static flag by an earlier instance.
        isBack = false;
        isBackUpData = DoubleRecordConfig.getSelfSilence(FinishActivity.this, false);
        initView();
        mSerialNumber = getIntent().getStringExtra("serialNumber");
        mIdcardNumber = getIntent().getStringExtra("idcardNumber");
        mStyle = getIntent().getIntExtra("style", 1);

        // The file sizes are only logged; a missing file does not stop the flow here.
        File videoFile = new File(MsFileUtils.getVideoName());
        File screenFile = new File(MsFileUtils.getScreenName());
        if (videoFile.exists()) {
            String formatFileSize = MsFileUtils.formatFileSize(videoFile.length());
            MsLog.i(TAG, "video size: " + formatFileSize);
        }
        if (screenFile.exists()) {
            String formatFileSize = MsFileUtils.formatFileSize(screenFile.length());
            MsLog.i(TAG, "screen size: " + formatFileSize);
        }
        // Three paths: server recording shows success only, background mode queues the service,
        // and otherwise the foreground token, upload and synthesis chain starts.
        if (!MsSpUtils.getBoolean(this, "ms_sdk_is_server_record", false)) {
            if (!isBackUpData) {
                initAbilityPlatform();
            } else {
                backUpData();
            }
        } else {
            mWeakHandler.sendEmptyMessage(SUCCESS);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        setTitle("AI自助双录");
        // After SUCCESS or ERROR the tag is "false" and stays so, because onStart runs again when
        // the screen returns to the front; otherwise "true" makes the back key open the exit
        // dialog.
        if (!"false".equals(iv_left_btn.getTag())) {
            iv_left_btn.setTag("true");
        }
        iv_left_btn.setOnClickListener((v) -> {
            showConfirmDialog("业务正在办理中，退出将会丢失数据，您确定退出吗？");
        });
    }


    /**
     * With null data only the result code is set, so the caller receives no extras.
     */
    private void finish(int resultCode, Intent data) {
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * 重新下载
     */
    private void showReDownDialog() {
        dismissLoadingDialog();
        // OnConfirmListener gives up and shows the failure state, while OnCancelListener retries.
        CommonDialog.getInstance().showDialog(FinishActivity.this, "提交失败", content,
                "否", "是", getResources().getColor(R.color.sel_rec_left_color),
                getResources().getColor(R.color.sel_rec_right_color), new CommonDialog.ConfirmListener() {
                    @Override
                    public void OnConfirmListener() {
                        CommonDialog.getInstance().destory();
                        // Giving up returns the "record_result" extra on exit and switches the
                        // screen to its failure view.
                        mIntent = new Intent().putExtra("record_result", 1007);
                        mWeakHandler.sendEmptyMessage(ERROR);
                    }

                    @Override
                    public void OnCancelListener() {
                        CommonDialog.getInstance().destory();
                        // Retry the step that failed. A failed synthesis is re-run by itself, not
                        // through the token or upload step; registration is checked separately.
                        if (mErrorType == 0 && !mSynthesisIsError) {
                            if (mCurrIndex == 0) {
                                initAbilityPlatform();
                            } else {
                                doWorkAfterObtainToken(2, mBatchUploadResult);
                            }
                        } else if (mErrorType == 1 && !mSynthesisIsError) {
                            batchUploadFile();
                        }
                        // Synthesis and registration retries are independent, so one pass can
                        // restart both of them.
                        if (mSynthesisIsError) {
                            startSynthesis(mBatchUploadResult);
                        }
                        if (mQualityIsError) {
                            updateQuality(mQualityMap);
                        }
                    }
                });
    }

    /**
     * token获取
     */
    private void initAbilityPlatform() {
        // Created once and reused by every retry, so the token and serial number set below carry
        // over to later calls.
        if (mAbilityPlatformApiManager == null) {
            mAbilityPlatformApiManager = new AbilityPlatformApiManager(this,
                    AbilityPlatformApiManager.BASE_URl);
        }
        AbilityPlatformApiManager.setContext(this);
        mAbilityPlatformApiManager.setSerialNumber(mSerialNumber);
        // Reset so that a failure at this point makes the retry paths request the token again.
        mCurrIndex = 0;
        mAbilityPlatformApiManager.setUserId(mIdcardNumber);
        mAbilityPlatformApiManager.obtainToken("", new ResponseCallback<TokenResult>() {
            @Override
            public void onError(Throwable throwable) {
                mErrorType = 0;
                mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
                MsLog.e(TAG, "initAbilityPlatform(),TokenOnError:" + throwable);
            }

            @Override
            public void onResponse(TokenResult response) {
                // A non-zero code, or a null response, is reported as a token failure.
                if (response != null && response.getCode() == 0) {
                    if (response.getData() != null) {
                        // The token is stored only when data is present; the upload still runs,
                        // and afterwards an empty token triggers a refresh before synthesis.
                        mAbilityPlatformApiManager.setToken(response.getData().getTokenId());
                    }
                    batchUploadFile();
                } else {
                    mErrorType = 0;
                    mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
                }
            }

            @Override
            public Class<TokenResult> getReturnType() {
                return TokenResult.class;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_RECORD closes this screen, with OK and no data; other
        // results are ignored.
        if (requestCode == REQUEST_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                finish(Activity.RESULT_OK, null);
            }
        }
    }

    private void initView() {
        llSuccessView = findViewById(R.id.ll_success_view);
        btnBusiness = findViewById(R.id.btn_business);
        tvText = findViewById(R.id.tv_text);
        tvSuccessTip = findViewById(R.id.tv_success_tip);
        iv_success = findViewById(R.id.iv_success);
        pbUpload = findViewById(R.id.pbUpload);
        tv_progress = findViewById(R.id.tv_progress);
        llProgress = findViewById(R.id.llProgress);
        iv_left_btn = findViewById(R.id.iv_left_btn);
        // The result data depends on the mode: mIntent on the foreground path, none in background
        // mode.
        btnBusiness.setOnClickListener(v -> {
            if (!isBackUpData) {
                finish(Activity.RESULT_OK, mIntent);
            } else {
                finish(Activity.RESULT_OK, null);
            }
        });
        // In background mode the upload progress is never shown, because the service does the
        // work, so the success text is set right away.
        if (!isBackUpData) {
            llProgress.setVisibility(View.VISIBLE);
            llSuccessView.setVisibility(View.VISIBLE);
        } else {
            tvSuccessTip.setText("成功完成AI双录");
            llSuccessView.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.GONE);
        }

        GifImageView gifImageView = findViewById(R.id.gif_loading);
        gifImageView.setImageResource(com.pelnerex.localrec.lib.R.drawable.local_rec_sdk_tts_loading);
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a finished activity
     * in memory.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<FinishActivity> mActivity;

        public WeakHandler(FinishActivity finishActivity) {
            mActivity = new WeakReference<>(finishActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted for every retryable failure (token, upload, synthesis error,
                // registration), not only token failures.
                case TOKEN_ERROR://提交失败
                    if (isBack) {
                        return;
                    }
                    mActivity.get().showReDownDialog();
                    break;
                case SUCCESS:
                    if (sCallback != null) {
                        sCallback.onCallBackStatus(1000, "视频上传成功");
                    }
                    // Marking the tag "false" makes the back key and onStart treat the session as
                    // finished, so the back key closes the screen without the exit dialog.
                    mActivity.get().iv_left_btn.setTag("false");
                    mActivity.get().iv_left_btn.setVisibility(View.GONE);
                    //只展示成功状态
                    mActivity.get().llProgress.setVisibility(View.GONE);
                    mActivity.get().llSuccessView.setVisibility(View.VISIBLE);
                    mActivity.get().tvSuccessTip.setVisibility(View.VISIBLE);
                    break;
                // Reached when synthesis returns a non-zero code or the user gives up; mIntent is
                // set before this message is posted.
                case ERROR:
                    mActivity.get().iv_left_btn.setTag("false");
                    mActivity.get().iv_left_btn.setVisibility(View.GONE);
                    mActivity.get().llProgress.setVisibility(View.GONE);
                    mActivity.get().llSuccessView.setVisibility(View.VISIBLE);
                    mActivity.get().tvSuccessTip.setVisibility(View.GONE);
                    //展示错误状态
                    mActivity.get().tvText.setText("业务办理失败");
                    mActivity.get().iv_success.setImageResource(R.drawable.self_rec_img_fail);
                    mActivity.get().btnBusiness.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 退出确认
     */
    private void showConfirmDialog(String content) {
        // Set before the isFinishing check, so any failure that arrives while the dialog is up is
        // held back.
        isBack = true;
        if (isFinishing()) {
            return;
        }
        // Stops in-flight platform requests before asking; choosing to continue restarts the
        // interrupted step.
        mAbilityPlatformApiManager.cancel();
        CommonDialog.getInstance().showDialog(FinishActivity.this, "温馨提示", content,
                "取消", "确定", 0, 0, new CommonDialog.ConfirmListener() {
                    @Override
                    public void OnConfirmListener() {
                        // Continuing clears isBack first, so failures from the restarted steps can
                        // open the retry dialog again.
                        isBack = false;
                        CommonDialog.getInstance().destory();
                        if (mErrorType == 0 && !mSynthesisIsError) {
                            if (mCurrIndex == 0) {
                                initAbilityPlatform();
                            } else if (mBatchUploadResult == null) {
                                batchUploadFile();
                            } else {
                                doWorkAfterObtainToken(2, mBatchUploadResult);
                            }
                        } else if (mErrorType == 1 && !mSynthesisIsError) {
                            batchUploadFile();
                        }
                        if (mSynthesisIsError) {
                            startSynthesis(mBatchUploadResult);
                        }
                        if (mQualityIsError) {
                            updateQuality(mQualityMap);
                        }
                    }

                    @Override
                    public void OnCancelListener() {
                        //直接结束界面
                        finish();
                    }
                });
    }


    private void batchUploadFile() {
        // Marks the upload step, so a token failure after this point refreshes the token instead
        // of starting over.
        mCurrIndex = 1;
        File video1 = new File(MsFileUtils.getVideoName());
        File screenRecord = new File(MsFileUtils.getScreenName());
        File audio = new File(MsFileUtils.getAudioPcmFilePath());
        File ttsAudio = new File(MsFileUtils.getTTSAudioPcmFilePath());

        mAbilityPlatformApiManager.batchUploadFile(null, video1, screenRecord, audio, ttsAudio,
                new AbilityPlatformApiManager.OnBatchUploadProgressListener() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        MsLog.e(TAG, "batchUploadFile(), onFailure:" + errorCode + ":" + errorMsg);
                        mErrorType = 1;
                        mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
                    }

                    @Override
                    public void onSuccess(AbilityPlatformApiManager.BatchUploadResult result) {
                        //上传成功
                        HashMap<String, String> map = new HashMap<>();
                        // The first video result is required; the second video and the audio
                        // entries are optional.
                        UploadFileResult.DataBean dataBean = result.getVideo1UploadFileResult().getData();
                        map.put("attachUrl", dataBean.getFileUrl());
                        map.put("attachUrlDownload", dataBean.getFilePath());
                        List<HashMap<String, String>> list = new ArrayList();
                        HashMap<String, String> video1Map = new HashMap<>();
                        video1Map.put("fileId", dataBean.getFileId());
                        video1Map.put("fileType", "4");
                        video1Map.put("fileUrl", dataBean.getFileUrl());
                        list.add(video1Map);
                        HashMap<String, String> video2Map = new HashMap<>();
                        // The second video and audio entries are added only when both the result
                        // and its data exist; for example, with no audio result, fileList holds
                        // two entries.
                        if (result.getVideo2UploadFileResult() != null && result.getVideo2UploadFileResult().getData() != null) {
                            UploadFileResult.DataBean dataBean1 = result.getVideo2UploadFileResult().getData();
                            video2Map.put("fileId", dataBean1.getFileId());
                            video2Map.put("fileType", "3");
                            video2Map.put("fileUrl", dataBean1.getFileUrl());
                            list.add(video2Map);
                        }
                        HashMap<String, String> audioMap = new HashMap<>();
                        if (result.getAudioUploadFileResult() != null && result.getAudioUploadFileResult().getData() != null) {
                            UploadFileResult.DataBean dataBean1 = result.getAudioUploadFileResult().getData();
                            audioMap.put("fileId", dataBean1.getFileId());
                            audioMap.put("fileType", "6");
                            audioMap.put("fileUrl", dataBean1.getFileUrl());
                            list.add(audioMap);
                        }
                        // The file list is sent as a single JSON string value, not as nested map
                        // entries.
                        map.put("fileList", new Gson().toJson(list));
                        // Registration starts before synthesis and both run at the same time;
                        // their success flags decide which one posts SUCCESS.
                        updateQuality(map);
                        // Stored before synthesis starts, so a synthesis failure can be retried
                        // with this result.
                        mBatchUploadResult = result;
                        //判断是否需要重新获取token
                        if (TextUtils.isEmpty(mAbilityPlatformApiManager.getToken())) {
                            doWorkAfterObtainToken(2, result);
                        } else {
                            startSynthesis(result);
                        }
                    }

                    @Override
                    public void onProgress(final double pt) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int progress = (int) (pt * 100d);
                                tv_progress.setText("正在上传视频数据…" + progress + "%");
                                pbUpload.setProgress(progress);
                            }
                        });
                    }
                });
    }

    /**
     * 合成
     */
    private void startSynthesis(AbilityPlatformApiManager.BatchUploadResult result) {
        mCurrIndex = 2;
        // Both flags are cleared so that a retry starts from a clean state and a stale success
        // cannot trigger SUCCESS.
        mSynthesisIsError = false;
        mSynthesisIsSuccess = false;
        mAbilityPlatformApiManager.mediaSynthesis(mSerialNumber, mStyle, result.getVideo1UploadFileResult(),
                result.getVideo2UploadFileResult(), result.getAudioUploadFileResult(),
                result.getTtsAudioUploadFileResult(),
                new ResponseCallback<SynthesisResult>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A thrown error can be retried, and the dialog then re-runs only
                        // synthesis.
                        mSynthesisIsError = true;
                        mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
                        MsLog.e(TAG, "mediaSynthesis onError:" + throwable.getMessage());
                    }

                    @Override
                    public void onResponse(SynthesisResult response) {
                        if (response != null && response.getCode() == 0) {
                            mSynthesisIsSuccess = true;
                            // If registration has not finished yet, its success callback posts
                            // SUCCESS instead.
                            if (mQualityIsSuccess) {
                                mWeakHandler.sendEmptyMessage(SUCCESS);
                            }
                        } else {
                            // A non-zero code is final: synthesis is not retried, and the screen
                            // shows failure with "record_result" set.
                            mIntent = new Intent().putExtra("record_result", 1007);
                            mWeakHandler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public Class<SynthesisResult> getReturnType() {
                        return SynthesisResult.class;
                    }
                });
    }


    /**
     * 影像结果登记
     */
    private void updateQuality(final HashMap<String, String> map) {
        // The error and success flags are reset for this attempt; mQualityMap keeps the map for
        // the dialog retry.
        mCurrIndex = 3;
        mQualityMap = map;
        mQualityIsError = false;
        mQualityIsSuccess = false;
        // Each attempt, including automatic retries made from inside a callback, runs on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mOCRFailNum++;
                // These keys are written into the same map object on every attempt, so retries
                // overwrite them rather than add new entries.
                map.put("customerSerialNumber", mSerialNumber);//客户端流水号
                map.put("uuid", MsSpUtils.get(mContext, "UUID"));
                map.put("status", "1");//双录状态
                map.put("compositeStatus", "3");
                map.put("processStatus", "1");
                ApiManager.updateQualityV3(mContext, map, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "updateQuality onFailure:" + e.getMessage());
                        reUpdateQuality(map);
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int codeStatus = jsonObject.optInt("code");
                                // Only a code of 200 counts as success; other codes, an empty body
                                // or unparsable JSON all go through reUpdateQuality.
                                if (codeStatus == 200) {
                                    mOCRFailNum = 0;
                                    mQualityIsSuccess = true;
                                    if (mSynthesisIsSuccess) {
                                        mWeakHandler.sendEmptyMessage(SUCCESS);
                                    }
                                } else {
                                    reUpdateQuality(map);
                                }
                            } catch (JSONException e) {
                                MsLog.e(TAG, "updateQuality JSONException:" + e.getMessage());
                                e.printStackTrace();
                                reUpdateQuality(map);
                            }
                        } else {
                            reUpdateQuality(map);
                        }
                    }
                });
            }
        }).start();
    }

    private void reUpdateQuality(HashMap<String, String> map) {
        // Example: the first attempt fails with the count at 1 and is retried; when the fifth
        // attempt fails the count is 5, which is not below RE_FAIL_NUM, so the error flag is set
        // and the retry dialog opens.
        if (mOCRFailNum < RE_FAIL_NUM) {
            updateQuality(map);
        } else {
            mQualityIsError = true;
            mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While work is pending the tag is "true" (set in onStart), so the back key asks
            // before leaving; once finished it closes the screen with a result.
            if ("true".equals(iv_left_btn.getTag())) {
                showConfirmDialog("业务正在办理中，退出将会丢失数据，您确定退出吗？");
                return true;
            }
            if (!isBackUpData) {
                finish(Activity.RESULT_OK, mIntent);
            } else {
                finish(Activity.RESULT_OK, null);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 交由后台服务上传数据
     */
    public void backUpData() {
        // Success is shown before the service is queued, because the upload continues outside this
        // screen.
        mWeakHandler.sendEmptyMessage(SUCCESS);
        List<UpFileEntity> list = new ArrayList<>();
        UpFileEntity entity = new UpFileEntity();
        entity.setmSerialNumber(mSerialNumber);
        entity.setDirPath(MsFileUtils.getCurrentFolder());
        entity.setScreenPath(MsFileUtils.getScreenName());
        entity.setVideoPath(MsFileUtils.getVideoName());
        entity.setAudioPath(MsFileUtils.getAudioPcmFilePath());
        entity.setTtsAudioPath(MsFileUtils.getTTSAudioPcmFilePath());
        // The TTS sample rate comes from a static field, so the value captured is whatever is
        // current when this method runs.
        entity.setTtsSampleRate(TTSBean.sCurrentTTSSample);
        entity.setIdcardNumber(mIdcardNumber);
        entity.setSynthesisStyle(mStyle);
        entity.setProcessStatus("1");
        list.add(entity);
        UpDataServiceNew.startActionUpdata(this, list);
    }

    /**
     * 重新获取token
     */
    private void doWorkAfterObtainToken(int type, AbilityPlatformApiManager.BatchUploadResult result) {
        // type 1 continues with an upload and type 2 with synthesis; any other value only stores
        // the new token.
        mAbilityPlatformApiManager.obtainToken(null, new ResponseCallback<TokenResult>() {
            @Override
            public void onError(Throwable throwable) {
                String message = throwable.getMessage();
                MsLog.e(TAG, "doWorkAfterObtainToken(),TokenResult:" + type + ":" + message);
                mErrorType = 0;
                mWeakHandler.sendEmptyMessage(TOKEN_ERROR);

            }

            @Override
            public void onResponse(TokenResult response) {
                // Unlike the first token request, a response without data counts as a failure
                // here, so a token is always set before continuing.
                if (response == null || response.getCode() != 0 || response.getData() == null) {
                    mErrorType = 0;
                    mWeakHandler.sendEmptyMessage(TOKEN_ERROR);
                    return;
                }
                mAbilityPlatformApiManager.setToken(response.getData().getTokenId());
                if (1 == type) {
                    batchUploadFile();
                } else if (2 == type) {
                    startSynthesis(result);
                }
            }

            @Override
            public Class<TokenResult> getReturnType() {
                return TokenResult.class;
            }
        });
    }
}
