/*
 * Runs the preparation stage of a self-service dual recording before the recording screen opens. A
 * static start method checks the caller's order and role data, stores them in static fields and
 * launches this screen. onCreate then starts a chain of asynchronous steps, each started from the
 * previous step's callback: device lookup, product rules, permissions, business data and ID photo,
 * live face comparison, identity check, device and environment checks, optional audition, customer
 * serial, order creation, script download and recording. Presenter results come back by API name
 * through onSuccess, onAPISuccessResult and onError, and child screens report through
 * onActivityResult. Most outcomes end in callbackResult, while a transfer to remote handling ends
 * in finishToStartRemote.
 */
package com.chat.selfmsxflib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.activity.selfRecord.SelfServerRecordActivity;
import com.chat.selfmsxflib.entity.OrderModel;
import com.google.gson.Gson;
import com.pelnerex.ai.audiorecordlib.activity.AuditionActivity;
import com.pelnerex.ai.audiorecordlib.activity.EnvironmentCheckListctivity;
import com.pelnerex.ai.audiorecordlib.module.EnvironmentalCheckEntity;
import com.pelnerex.ai.audiorecordlib.module.ObjectTranslateHelper;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.bean.Resp;
import com.pelnerex.ai.commonlib.bean.SpecialPhoneModel;
import com.pelnerex.ai.commonlib.callback.RecordCallback;
import com.pelnerex.ai.commonlib.callback.TestCallback;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.config.MsConfig;
import com.pelnerex.ai.commonlib.module.UserModel;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.toast.ToastUtils;
import com.pelnerex.ai.commonlib.utils.Base64Utils;
import com.pelnerex.ai.commonlib.utils.CodeTools;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.ObjectUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.utils.log.MsLogLocal;
import com.pelnerex.ai.commonlib.utils.log.MsLogServer;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.commonlib.view.PromptDialog;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.MSLiveManager;
import com.pelnerex.ai.selfai.entity.lby.MSLiveCombModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveConfigModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveResponse;
import com.pelnerex.ai.selfai.entity.lby.MSLiveStatus;
import com.pelnerex.ai.selfai.factory.AIFactory;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.ILoginCallBack;
import com.pelnerex.localrec.lib.entity.ChatResult;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.ProductBaseRule;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.mvp.DoubleRecordContract;
import com.pelnerex.localrec.lib.mvp.presenter.DoubleRecordPresenter;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助双录 主页 只作为过渡页做 TTS下载，系统初始化 校验等操作
 */


public class SelfDoubleRecord extends MsBaseActivity implements View.OnClickListener, DoubleRecordContract.View {
    /**
     * Message codes for WeakHandler. DOWNLOAD_TTS_SUCCESS is also used as the result code 1003 in
     * showTip and showReDownDialog.
     */
    public static final int DOWNLOAD_TTS_FAILURE = 1001;
    public static final int DOWNLOAD_TTS_PROGRESS = 1002;
    public static final int DOWNLOAD_TTS_SUCCESS = 1003;
    /**
     * Request code used by start() when the calling activity launches this screen.
     * onActivityResult also checks 111, but there it is the failure screen's "record again" result
     * code, a separate meaning.
     */
    public static final int REQUEST_SELF_RECORD = 111;
    /**
     * Text size handed to DoubleRecordConfig.initTTSInfo together with mSpeechRate before the
     * environment check.
     */
    private static final float FLOAT_SIZE = 16;
    private static final String TAG = "SelfDoubleRecord";
    /**
     * Private request codes for the child screens this activity starts. onActivityResult sends
     * each one to its own branch, and any other code ends the flow with 1005.
     */
    private final int REQUEST_RECORD = 100;
    private final int REQUEST_UPLOAD = 101;
    private final int REQUEST_FAILURE = 102;
    private final int REQUEST_ENVIRONMENT = 103;
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity.
     * The TTS listener uses it to hand progress and failure events to the UI.
     */
    private WeakHandler mWeakHandler = new WeakHandler(this);
    private DoubleRecordPresenter mPresenter;
    /**
     * Last download percentage computed in onProgress. The handler reads it when
     * DOWNLOAD_TTS_PROGRESS arrives, so it must be written before the message is sent.
     */
    private int mRate = 0;
    /**
     * Speech rate as text. It starts at "100" and is replaced in handleProductBaseRule by the
     * rule's speed times 100, e.g. a speed of 1.0 gives "100.0".
     */
    private String mSpeechRate = 100 + "";
    private ArrayList<UserModel> mUserModels;
    private Context mContext;
    /**
     * Serial number returned by getCustomerSerial. It is reused for the order, for file cleanup
     * and for every child screen intent.
     */
    private String mSerialNumber;
    private Component.IDetectFaceHelper mFaceHelper;
    /**
     * Set only after the audio/video engine logs in, so handleProductBaseRule does not start the
     * engine again.
     */
    private boolean mIsInit = false;
    /**
     * Layout style reported back by the record, upload or failure screens (default 1). It is
     * forwarded to the next finish or failure screen.
     */
    private int mStyle = 2;

    /**
     * The static fields below are written by start() before the activity exists and are read by
     * the instance. A launch that skips start() finds them unset or left over from an earlier
     * session.
     */
    private static String sProcessVersion;
    private static MsLogLocal msLogLocal;
    private static MsLogServer msLogServer;
    /**
     * mOrderNumber starts as the caller's value and is replaced by the server's order number once
     * addOrder succeeds.
     */
    private static String mProductCode, mOrderNumber;
    /**
     * Receives every result code. When it is null, callbackResult falls back to
     * setResult(RESULT_OK).
     */
    private static RecordCallback sCallback;
    /**
     * First user parsed from the role variables. It supplies the card number, the name for the
     * order and the face image the live check writes back.
     */
    private static UserModel sUserModel;
    private static String sParagraphCode;
    private static ArrayList<InterchangeBean> mRoleVarList;
    /**
     * Passed to the presenter's startProcess. Nothing in this class adds entries to it.
     */
    private static HashMap<String, String> sKeysMap = new HashMap<>();
    private static String sUuid;
    //是否启动调试界面
    private static boolean isStartDebug = true;
    /**
     * start() resets both flags to true. A "record again" result clears them so the second attempt
     * skips environment checking and the audition.
     */
    private static boolean isCheckEnvironmental = true;
    private static OrderModel mOrderModel;
    /**
     * Passed to the recording screen as "videoType". It defaults to 2 and becomes 4 when the user
     * chooses to record again.
     */
    private static int sVoidType = 2;
    /**
     * Guards initAvd against being entered twice. Each call increments it, and only the call that
     * raises it from 0 to 1 proceeds. It returns to 0 when the engine reports success or error,
     * and start() and onCreate also reset it.
     */
    private static int sInitState = 0;//检测初始化

    //屏幕方向配置
    private static int sOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Rule loaded through the presenter after the identity check. checkEnvironmental and
     * checkStartVoice read its flags and assume it is already set.
     */
    private ProductBaseRule mProductBaseRule;

    private RelativeLayout self_sdk_rl;
    private ImageView gif_loading;
    private ImageView self_sdk_img_back;

    private ProgressBar mProgressBar;
    private LinearLayout self_sdk_ll_loading;


    public SelfDoubleRecord() {
    }

    /**
     * Exposes the orientation setting. Nothing in this class changes the value from portrait.
     */
    public static int getOrientation() {
        return sOrientation;
    }

    /**
     * Static variant used before any activity instance exists. It shows the message and reports
     * code 1006 to sCallback, but it cannot finish a screen.
     */
    private static void toast(Context context, String msg) {
        MsLog.w(TAG, "toast/msg------------------->" + msg);
        Tools.showToast(context, msg, Toast.LENGTH_SHORT);
        if (sCallback != null) {
            sCallback.onRecordResult(1006, msg);
        }
    }

    /**
     * Portrait entry point: forwards with type 1, which launches this class.
     */
    public static void start(Context context, String productCode, String style, String processVersion,
                             ArrayList<InterchangeBean> roleVarList, boolean isDebug, String orderNumber, int voidType, OrderModel orderModel,
                             RecordCallback callback) {
        start(context, 1, productCode, style, processVersion, roleVarList, isDebug, orderNumber, voidType, orderModel, callback);
    }

    /**
     * Overload without a video type: forwards with voidType 2.
     */
    public static void start(Context context, int type, String productCode, String style, String processVersion,
                             ArrayList<InterchangeBean> roleVarList, boolean isDebug, String orderNumber, OrderModel orderModel,
                             RecordCallback callback) {
        start(context, type, productCode, style, processVersion, roleVarList, isDebug, orderNumber, 2, orderModel, callback);
    }

    /**
     * Validates the inputs, copies them into static state and launches the screen chosen by type:
     * 1 for this class, 2 for the landscape subclass. Any validation failure shows a toast and
     * reports 1006 through the static toast. Because sCallback is assigned only after validation,
     * a failed call reports to the callback left from a previous session, if any. The context is
     * cast to Activity so that the result of this session returns to the caller.
     */
    public static void start(Context context, int type, String productCode, String style, String processVersion,
                             ArrayList<InterchangeBean> roleVarList, boolean isDebug, String orderNumber, int voidType, OrderModel orderModel,
                             RecordCallback callback) {
        // Clears the shared process manager before anything else, so a rejected launch also leaves
        // no state from an earlier session.
        ProcessManager.setInstanceNUll();
        if (context == null) {
            return;
        }
        if (orderModel == null) {
            toast(context, "系统出现一点小问题，请重试！");
            return;
        }

        if (TextUtils.isEmpty(orderModel.getUuid())) {
            toast(context, "系统出现一点小问题，请重试！");
            return;
        }
        if (roleVarList == null || roleVarList.size() <= 0) {
            toast(context, "系统出现一点小问题，请重试！");
            return;
        }

        if (TextUtils.isEmpty(productCode)) {
            toast(context, "系统出现一点小问题，请重试！");
            return;
        }
        // The isDebug flag is stored under the silence key and is not read elsewhere in this
        // class.
        MsSpUtils.saveBoolean(context, DoubleRecordConfig.MSXF_SDK_SELF_SILENCE, isDebug);

        sParagraphCode = "PARA020001";
        sProcessVersion = processVersion;
        sVoidType = voidType;
        mOrderNumber = orderNumber;
        mProductCode = productCode;
        mOrderModel = orderModel;
        mRoleVarList = roleVarList;
        sCallback = callback;
        sInitState = 0;
        // TextUtils.isEmpty already covers the empty string, and the same check above has already
        // rejected an empty uuid, so this branch always runs here.
        if (!"".equals(orderModel.getUuid()) && !TextUtils.isEmpty(orderModel.getUuid())) {
            sUuid = orderModel.getUuid();
            MsSpUtils.save(context, "UUID", sUuid);
        }

        // A new session re-enables environment checking and the audition that a previous "record
        // again" switched off.
        isStartDebug = true;
        isCheckEnvironmental = true;

        Intent intent = new Intent();
        if (type == 1) {
            intent.setClass(context, SelfDoubleRecord.class);
        } else if (type == 2) {
            intent.setClass(context, SelfDoubleRecordLandscape.class);
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_SELF_RECORD);
        SelfToRemoteUtil.getInstance().getWorkTimeAndIsYc(context, mProductCode);
    }

    /**
     * startRecord and onActivityResult get their target classes only from these three methods. A
     * subclass can replace the recording, failure or finish screen by overriding them.
     */
    public Class<?> getSelfRecordActivityClass() {
        return SelfServerRecordActivity.class;
    }

    public Class<?> getFailureActivityClass() {
        return FailureActivity.class;
    }

    public Class<?> getFinishActivityClass() {
        return FinishActivity.class;
    }

    /**
     * Sets up the screen and starts the chain with the special-device lookup. initLog reads the
     * static role variables, so start() must have run first. sInitState is cleared here so that
     * initAvd can run once for this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
          对于 8.0 系统的防护
         */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            MsLog.e(TAG, "onCreate fixOrientation when Oreo, result = " + result);
        }
        setContentView(R.layout.sel_rec_activity_loading);
        initLog();
        DoubleRecordConfig.setDoubleType(DoubleRecordConfig.DoubleType.SELF);
        mContext = this;
        mPresenter = new DoubleRecordPresenter(this, this);
        sInitState = 0;
        getSpecialPhoneModel();
    }

    /**
     * Looks up whether this device's brand and model are on the server's special list and sets the
     * global flag before continuing. The flag is reset to false first. A failed request or a
     * non-200 reply leaves it false, and init still runs, so the lookup never stops the flow.
     */
    private void getSpecialPhoneModel() {
        SystemUtils.setSpecialPhone(false);
        ApiManager.getSpecialPhoneModel(new OkHttpUtils.BaseCallback<Resp<List<SpecialPhoneModel>>>() {

            @Override
            public void onFailure(Exception error) {
                MsLog.e(TAG, "获取特殊机型失败," + error.getMessage());
                init();
            }

            @Override
            public void onSuccess(Resp<List<SpecialPhoneModel>> response) {
                if (response != null && response.getCode() == 200) {
                    for (SpecialPhoneModel phoneModel : response.getData()) {
                        // The match needs both manufacturer and model to equal Build.BRAND and
                        // Build.MODEL exactly, and it stops at the first hit.
                        if (phoneModel.getManufacturer().equals(Build.BRAND) && phoneModel.getDeviceModel().equals(Build.MODEL)) {
                            SystemUtils.setSpecialPhone(true);
                            break;
                        }
                    }
                }
                init();
            }

        });
    }

    /**
     * The presenter's "init" success also calls this, so the views are bound and the product rule
     * is requested again.
     */
    private void init() {
        initView();
        requestProductRule();
    }

    private void initView() {
        self_sdk_rl = (RelativeLayout) findViewById(R.id.self_sdk_rl);
        gif_loading = (ImageView) findViewById(R.id.self_gif_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        self_sdk_ll_loading = (LinearLayout) findViewById(R.id.self_sdk_ll_loading);
        self_sdk_img_back = (ImageView) findViewById(R.id.self_sdk_img_back);
        self_sdk_img_back.setOnClickListener(this);
        setViewStatus(View.VISIBLE);
    }

    /**
     * Any thread may call this, since it posts to the UI thread. VISIBLE reloads the loading
     * drawable, makes the background fully opaque (alpha 255) and shows the loading area and back
     * button. Any other status makes the background transparent and sets both views to that
     * status.
     */
    private void setViewStatus(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isVisible = status == View.VISIBLE;
                if (isVisible) {
                    gif_loading.setImageResource(com.pelnerex.localrec.lib.R.drawable.ms_local_loading_tts);
                }

                self_sdk_rl.getBackground().setAlpha(isVisible ? 255 : 0);
                self_sdk_ll_loading.setVisibility(status);
                self_sdk_img_back.setVisibility(status);
            }
        });
    }

    /**
     * 初始化音视频引擎
     */
    private void initAvd() {
        // Pre-increment makes the first call go from 0 to 1 and continue. A second call before the
        // callback goes from 1 to 2 and returns, so only one engine login runs at a time.
        if (++sInitState > 1) {
            return;
        }
        ChatManagerSDK.initAVDEngine(getApplicationContext(), new ILoginCallBack() {
            @Override
            public void onLoginSuccess(int userId) {
                MsLog.e(TAG, "初始化成功 userId:" + userId);
                mIsInit = true;
                // After a successful login the flow moves on to the device check. An error ends
                // the session with 1001.
                sInitState = 0;
                checkDevice();
            }

            @Override
            public void onError(ChatResult chatResult) {
                sInitState = 0;
                callbackResult(1001, "音视频能力初始化失败");
            }

            @Override
            public void onRecordCompleted(ChatResult chatResult) {

            }
        });
    }

    /**
     * The device check uses the first role entry's phone number, or an empty string when there are
     * no entries.
     */
    private void checkDevice() {
        String phone = "";
        if (mRoleVarList != null && mRoleVarList.size() > 0) {
            phone = mRoleVarList.get(0).getUserPhone();
        }
        mPresenter.checkDevice(phone);
    }

    /**
     * 请求产品基本规则
     */
    private void requestProductRule() {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(sProcessVersion)) {
            map.put("processVersion", sProcessVersion);
        }
        map.put("productCode", mProductCode);
        map.put("sceneCode", mOrderModel.getSceneCode());
        ApiManager.getProductBaseRule(mContext, map, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "产品规则获取失败，" + e.getMessage());
                hideLoading();
                callbackResult(1003, "产品规则获取失败");
            }

            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // A non-200 code ends the session with 1003. A JSON parse failure does the
                    // same in the catch block. On success the loading indicator is hidden after
                    // requestPermission has been started.
                    if (jsonObject.getInt("code") == 200) {
                        String result = jsonObject.optString("data");
                        ProductBaseRule productBaseRule = new Gson().fromJson(result, ProductBaseRule.class);
                        if (productBaseRule != null) {
                            DoubleRecordConfig.setIsServerRecord(mContext, productBaseRule.getRecordType());
                            // The speed is cast to float before scaling, e.g. a speed of 1.2 is
                            // stored as 120.
                            DoubleRecordConfig.setSoundRate(mContext, (float) productBaseRule.getSpeechSpeed() * 100);
                            DoubleRecordConfig.setCompareFaceScore(productBaseRule.getFaceCompareThreshold());
                            requestPermission();
                        }
                    } else {
                        hideLoading();
                        callbackResult(1003, "产品规则获取失败");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MsLog.e(TAG, "产品规则获取失败" + e.getMessage());
                    callbackResult(1003, "产品规则获取失败");
                }
                hideLoading();
            }
        });
    }

    /**
     * Stores the rule loaded after idAuth and sets the speech rate and remote voice type from it.
     * It then decides whether server-side recording needs the audio/video engine. A stored
     * "ms_sdk_temp_is_server_record" preference overrides the rule's record type: true becomes 1
     * and false becomes 2. If server recording is on and the engine has not logged in yet, initAvd
     * runs first and checks the device after login. Otherwise the device check runs right away.
     */
    private void handleProductBaseRule(ProductBaseRule productBaseRule) {
        mProductBaseRule = productBaseRule;
        MsLog.d(TAG, "mProductBaseRule====" + new Gson().toJson(mProductBaseRule));
        mSpeechRate = String.valueOf(productBaseRule.getSpeechSpeed() * 100.0);
        DoubleRecordConfig.setAudioVoice(productBaseRule.getRemoteVoiceType() + "");

        if (mProductBaseRule != null) {
            //sp 中有值时以其为准
            if (MsSpUtils.checkKey(this, "ms_sdk_temp_is_server_record")) {
                DoubleRecordConfig.setIsServerRecord(getApplicationContext(), MsSpUtils.getBoolean(this, "ms_sdk_temp_is_server_record", false) ? 1 : 2);
            } else {
                DoubleRecordConfig.setIsServerRecord(getApplicationContext(), mProductBaseRule.getRecordType());
            }
        }

        if (DoubleRecordConfig.isServerRecord(this) && !mIsInit) {
            //初始化引擎
            initAvd();
        } else {
            checkDevice();
        }
    }

    /**
     * The back button cancels with 1008, which also finishes this screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.self_sdk_img_back) {
            finishResult(1008, "您已取消办理，如需继续办理，请重试！");
        }
    }

    /**
     * Presenter error callback. A failed permission request or init ends with 1001 and a
     * permission hint. Any other named API ends with 1003 and the exception's message, or a
     * generic message if reading it throws. An empty API name is ignored.
     */
    @Override
    public void onError(String api, Throwable ex) {
        if (!TextUtils.isEmpty(api)) {
            switch (api) {
                case "requestPermission":
                case "init":
                    toast(1001, "麦克风或相机权限未打开，请打开后在办理。");
                    return;

                default:
                    break;
            }
            String msg = null;
            try {
                msg = ex.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                msg = "系统出现一点小问题，请重试！";
            }
            MsLog.e(TAG, "onError api:" + api + "   " + msg);
            Tools.showToast(mContext, msg, Toast.LENGTH_SHORT);
            showTip(DOWNLOAD_TTS_SUCCESS, msg);
        }
    }

    /**
     * The presenter asks for microphone and camera together. The result comes back through
     * onSuccess or onError under "requestPermission".
     */
    private void requestPermission() {
        mPresenter.requestPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Writes -1 (unspecified) into Activity's private mActivityInfo by reflection, so the Oreo
     * check on fixed orientation does not apply. It returns false if the field cannot be read or
     * written.
     */
    @SuppressLint("WrongConstant")
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static so that it keeps no hidden reference to the activity, and the weak reference lets a
     * finished activity be collected. Queued messages for a collected activity are dropped.
     * Progress uses the mRate value stored just before the message is sent, and success forces
     * 100.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<SelfDoubleRecord> mActivity;

        public WeakHandler(SelfDoubleRecord serviceActivity) {
            mActivity = new WeakReference<>(serviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case DOWNLOAD_TTS_FAILURE:
                    mActivity.get().showReDownDialog();
                    break;

                case DOWNLOAD_TTS_PROGRESS:
                    mActivity.get().mProgressBar.setProgress(mActivity.get().mRate);
                    break;

                case DOWNLOAD_TTS_SUCCESS:
                    mActivity.get().mProgressBar.setProgress(100);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Presenter success without a typed result. The permission grant continues to role parsing,
     * and "init" restarts view setup and the rule request.
     */
    @Override
    public void onSuccess(String apiName, String responseInfo) {
        if (!TextUtils.isEmpty(apiName)) {
            switch (apiName) {
                case "requestPermission":
                    decodeRoleVar();
                    break;

                case "init":
                    init();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Dispatches typed presenter results by API name, and each case starts the next step. The
     * order they usually arrive in is pushBusinessData, idAuth, getProductBaseRule, checkDevice,
     * getCheckList, getCustomerSerial, then addOrder. Unknown names are ignored.
     */
    @Override
    public void onAPISuccessResult(String apiName, Object response) {
        switch (apiName) {
            case "checkDevice":
                ObjectTranslateHelper.parseDeviceCheck((String) response, new ObjectTranslateHelper.OnDeviceCheckRes() {
                    @Override
                    public void onDeviceCheck(boolean isSuccess, String phone) {
                        if (isSuccess) {
                            checkEnvironmental();
                        } else {
                            // On a failed device check the phone value returned by the parser is
                            // passed on as the message of result 10001.
                            finishResult(10001, phone);
                        }
                    }
                });

                break;
            case "getProductBaseRule":
                handleProductBaseRule((ProductBaseRule) response);
                break;
            case "addOrder":
                // The order number from the server replaces the caller's value. It is also shared
                // with the remote-transfer helper and the global config before the script is
                // loaded.
                mOrderNumber = (String) response;
                SelfToRemoteUtil.getInstance().setOrderBid(mOrderNumber);
                ChatConfig.orderNo = mOrderNumber;
                initTTS();
                break;
            case "idAuth":
                // After the identity check the product rule is fetched again through the
                // presenter. Its result arrives as "getProductBaseRule" and is stored by
                // handleProductBaseRule.
                mPresenter.getProductBaseRule(sProcessVersion, mProductCode, mOrderModel.getSceneCode());
                break;
            case "getCheckList":
                ObjectTranslateHelper.parseCheckList((String) response, new ObjectTranslateHelper.OnCheckListRes() {
                    @Override
                    public void onCheckList(boolean isSuccess, ArrayList<EnvironmentalCheckEntity> checkListData) {
                        // If the check list loads, the environment check screen opens and reports
                        // back under REQUEST_ENVIRONMENT. If it fails, environment checking is
                        // skipped and the audition step runs.
                        if (isSuccess) {
                            Intent intent = new Intent(SelfDoubleRecord.this, EnvironmentCheckListctivity.class);
                            if (mRoleVarList != null && mRoleVarList.size() > 0) {
                                intent.putExtra("userPhone", mRoleVarList.get(0).getUserPhone());
                            }
                            intent.putParcelableArrayListExtra("checkList", checkListData);
                            startActivityForResult(intent, REQUEST_ENVIRONMENT);
                        } else {
                            checkStartVoice();
                        }
                    }
                });
                break;
            case "getCustomerSerial":
                mSerialNumber = ((String) response);
                // Role variables are rewritten in place of the originals before the order is
                // created. A failure ends the session with the returned code.
                ObjectUtils.replaceVarForm(this, mRoleVarList, new ObjectUtils.VarCallback() {
                    @Override
                    public void onSuccess(ArrayList<InterchangeBean> roleVarList) {
                        mRoleVarList = roleVarList;
                        addOrderRequest();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        toast(code, msg);
                    }
                });

                break;
            case "isDzMain":
                getCustomerSerial("zz");
                break;
            case "pushBusinessData":
                // The pushBusinessData result is used as the file id of the ID card front image.
                downloadImg((String) response, MsFileUtils.IMG_OCR_FRONT_NAME);
                break;
            default:
                break;
        }
    }

    /**
     * Any presenter API error ends the session with 1003 and the server's response text.
     */
    @Override
    public void onAPIErrorResult(String apiName, String response) {
        showTip(DOWNLOAD_TTS_SUCCESS, response);
    }

    /**
     * Builds the order request from the channel "zz", the fixed double-type code and name, the
     * serial number and the caller's uuid. The customer name falls back to an empty string when no
     * user was parsed. processVersion is added only when set.
     */
    private void addOrderRequest() {
        setViewStatus(View.VISIBLE);
        String customerName = sUserModel != null ? sUserModel.getUserName() : "";
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelType", "zz");
        map.put("doubleTypeCode", "2");
        map.put("doubleTypeName", "AI自助视频云");
        map.put("customerName", customerName);
        map.put("orderSerialNumber", mSerialNumber);
        map.put("customerOrderSerialNumber", sUuid);
        map.put("productCode", mProductCode);
        if (!TextUtils.isEmpty(sProcessVersion)) {
            map.put("processVersion", sProcessVersion);
        }
        map.put("hbSceneCode", mOrderModel.getSceneCode());
        mPresenter.addOrder(map, mRoleVarList, mSerialNumber);
    }

    /**
     * 解析角色变量，获取用户信息
     */
    private void decodeRoleVar() {
        String s = new Gson().toJson(mRoleVarList);
        ObjectUtils.parseUserModel(s, new ObjectUtils.Callback() {
            @Override
            public void onSuccess(ArrayList<UserModel> userModels) {
                mUserModels = userModels;
                if (mUserModels == null || mUserModels.size() < 1) {
                    toast(1006, "参数错误");
                } else {
                    sUserModel = mUserModels.get(0);
                    MsLog.i(TAG, "roleVar=" + sUserModel.toString());
                    ChatConfig.ID_NUM = sUserModel.getCardNo();
                    PushData();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                toast(code, msg);
            }
        });
    }

    /**
     * Sends the caller's order fields to the server. For any product code containing "CP", the
     * scene code is forced to "0001" instead of the order's own scene code.
     */
    private void PushData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("productNo", mOrderModel.getProductNo());
        map.put("productName", mOrderModel.getProductName());
        if (mProductCode.contains("CP")) {
            map.put("sceneCode", "0001");
        } else {
            map.put("sceneCode", mOrderModel.getSceneCode());
        }
        map.put("prodPeriodNo", mOrderModel.getProdPeriodNo());
        map.put("prodPeriodName", mOrderModel.getProdPeriodName());
        map.put("userName", mOrderModel.getUserName());
        map.put("certificateNo", mOrderModel.getCertificateNo());
        map.put("expectedRate", mOrderModel.getExpectedRate());
        map.put("customerType", mOrderModel.getCustomerType());
        map.put("idCardFront", mOrderModel.getIdCardFront());
        map.put("isExclusive", mOrderModel.getIsExclusive());
        map.put("uuid", mOrderModel.getUuid());
        mPresenter.pushBusinessData(map);
    }

    /**
     * Sets the TTS size and rate, then decides whether to run the environment check. It is skipped
     * when the flag was cleared by "record again" or the rule's base-check value is not 1. A
     * force-check value of 1 loads the check list directly. Otherwise a dialog is shown: its
     * cancel listener loads the check list and its confirm listener skips ahead to
     * checkStartVoice.
     */
    private void checkEnvironmental() {
        //设置语速
        DoubleRecordConfig.initTTSInfo(mContext, FLOAT_SIZE, mSpeechRate);

        //根据后台设置确定是否开启环境检测
        if (isCheckEnvironmental) {
            if (mProductBaseRule.getIsBaseCheck() == 1) {
                if (mProductBaseRule.getIsForceCheck() == 1) {
                    mPresenter.getCheckList();
                } else {
                    CommonDialog.getInstance().showDialog(this, "视频服务环境检测",
                            "为了保障您在AI视频过程中更好的体验，建议您进行视频服务环境检测",
                            "取消", "确定", Color.parseColor("#8f94a7"), Color.parseColor("#4c7ee9"), new CommonDialog.ConfirmListener() {
                                @Override
                                public void OnCancelListener() {
                                    mPresenter.getCheckList();
                                }

                                @Override
                                public void OnConfirmListener() {
                                    // The skip path is posted through the handler instead of being
                                    // called inline inside the dialog callback.
                                    mWeakHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkStartVoice();
                                        }
                                    });
                                }
                            });
                }
            } else {
                checkStartVoice();
            }
        } else {
            checkStartVoice();
        }
    }

    /**
     * Chooses between the audition and going straight to the customer serial request. A rule
     * audition value other than 1 skips it. A force-debug value of 1 starts it directly. Otherwise
     * a dialog decides: its cancel listener starts the audition and its confirm listener skips it.
     * When isStartDebug is false the method returns without acting. The "record again" path calls
     * isDzMain itself instead.
     */
    private void checkStartVoice() {
        //是否启动调试界面
        if (isStartDebug) {
            if (mProductBaseRule.getIsAuditionTest() == 1) {
                if (mProductBaseRule.getIsForceDebug() == 1) {
                    startTestVoice();
                } else {
                    CommonDialog.getInstance().showDialog(this, "试音调试",
                            "为了保障您在AI视频过程中更好的体验，建议您进行试音调试",
                            "取消", "确定", Color.parseColor("#8f94a7"), Color.parseColor("#4c7ee9"), new CommonDialog.ConfirmListener() {
                                @Override
                                public void OnCancelListener() {
                                    startTestVoice();
                                }

                                @Override
                                public void OnConfirmListener() {
                                    isDzMain();
                                }
                            });
                }
            } else {
                isDzMain();
            }
        }
    }

    /**
     * Record type 2 is used when the "is_self_landscape" preference parses as true, otherwise 1.
     * The audition uses the face image stored on sUserModel by the live check. Result 1000
     * continues to ordering, 1003 transfers to remote, 1001 cancels with 1008, and any other value
     * ends with 1003.
     */
    private void startTestVoice() {
        int recordType = Boolean.valueOf(MsSpUtils.get(this, "is_self_landscape", "false")) ? 2 : 1;
        MsLog.d(TAG, "开始试音");
        AuditionActivity.start(mContext, sUserModel.getFaceCompareImg(), recordType, true, new TestCallback() {
            @Override
            public void onTestResult(int msgType) {
                MsLog.d(TAG, "test voice callback " + msgType);
                if (msgType == 1000) {
                    isDzMain();
                } else if (msgType == 1003) {
                    //转人工
                    finishToStartRemote(null);
                } else if (msgType == 1001) {
                    //取消办理
                    callbackResult(1008, "您已取消办理，如需继续办理，请重试！");
                } else {
                    callbackResult(1003, "试音调试失败");
                }
            }
        });

    }

    /**
     * 下单成功后加载话术
     */
    private void initTTS() {
        //TTS 初始化
        LoadingDialog.getInstance().destory();
        // The loading dialog is destroyed before this, and files tied to the current serial number
        // are deleted after the script request has been started.
        getTTSDate();
        MsFileUtils.deleteBySerialNumber(mSerialNumber);
    }

    /**
     * Builds the log file name from the role variables. If several entries contain the name or
     * card number variable, the last one wins. The name is "Drecord_", a yyyyMMddHHmmss timestamp,
     * the name and the card number. The same name is used for the local and server loggers, and
     * liveTakePic later reads it from msLogLocal.
     */
    private void initLog() {
        String userName = "";
        String cardNumber = "";
        for (InterchangeBean bean : mRoleVarList) {
            for (InterchangeBean.Variable variable : bean.getVariable()) {
                String code = variable.getVariableCode();
                switch (code) {
                    case "[idCard.name]":
                        userName = variable.getValue();
                        break;

                    case "[idCard.cardNumber]":
                        cardNumber = variable.getValue();
                        break;

                    default:
                        break;
                }
            }
        }
        String fileName = "Drecord_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis()) + "_" + userName + "_" + cardNumber;
        msLogLocal = new MsLogLocal(fileName);
        msLogServer = new MsLogServer(fileName);
        msLogLocal.start();
        msLogServer.start();
        MsLog.w(TAG, "调用自助双录," + userName + ",productCode:" + mProductCode + ",orderNumber:" + mOrderNumber + ",orderModel:" + mOrderModel + ",roleVarList:" + new Gson().toJson(mRoleVarList));
        MsLog.i(TAG, MsConfig.getVersion() + "," + SystemUtils.getPhoneModel() + SystemUtils.getOS());
    }

    /**
     * Deletes the temp folder on a background thread after a 1.5 second pause. Errors are only
     * printed.
     */
    private void deleteRecordFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    MsFileUtils.deleteFile(MsFileUtils.getTempFolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取TTS相关数据
     */
    private void getTTSDate() {
        // A failure thrown while the script request starts is turned into a 1003 result, which
        // closes the screen.
        try {
            startProcess();
        } catch (Exception e) {
            Tools.showToast(mContext, "数据异常", Toast.LENGTH_SHORT);
            callbackResult(1003, "加载话术失败，请重试！");
        }
    }

    /**
     * 加载TTS
     */
    private void startProcess() {

        // The listener drives progress and the handoff to recording. A script failure ends with
        // 1003. A failed TTS download goes through the handler to the retry dialog. A successful
        // download sets the bar to 100 and opens the recording screen.
        mPresenter.startProcess(mProductCode, sParagraphCode, sProcessVersion, true, mOrderNumber,
                sKeysMap, mRoleVarList, mOrderModel.getSceneCode(), new TTSBean.OnProcessListener() {
                    @Override
                    public void onDownTTSSuccess() {
                        mWeakHandler.sendEmptyMessage(DOWNLOAD_TTS_SUCCESS);
                        startRecord();
                    }

                    @Override
                    public void onProcessFail(String msg) {
                        MsLog.e(TAG, "onProcessFail:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tools.showToast(SelfDoubleRecord.this, "加载话术失败，请重试！", Toast.LENGTH_SHORT);
                            }
                        });
                        callbackResult(1003, "加载话术失败，请重试！");
                    }

                    @Override
                    public void onProgress(int index, int total) {
                        // Integer percentage, e.g. index 3 of total 8 gives 300 / 8 = 37. A total
                        // of 0 throws ArithmeticException.
                        mRate = index * 100 / total;
                        mWeakHandler.sendEmptyMessage(DOWNLOAD_TTS_PROGRESS);
                    }

                    @Override
                    public void onDownTTSFail() {
                        mWeakHandler.sendEmptyMessage(DOWNLOAD_TTS_FAILURE);
                    }

                    @Override
                    public void onProcessSuccess() {
                        showProgressDialog();
                    }
                });
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // Both MediaPlayerUtil classes are taken out of test mode so that playback on the
        // recording screen counts as the real session. Script playback speed is fixed at 80.
        DoubleRecordConfig.getSoundRate(getApplicationContext());
        MediaPlayerUtil.getMediaPlayer().setTtsSpeed(80f);
        com.pelnerex.ai.audiorecordlib.common.MediaPlayerUtil.setIsTest(false);
        MediaPlayerUtil.setIsTest(false);
        // Passes the user, serial number, product, order, paragraph, uuid, scene and video type to
        // the recording screen, plus processVersion when set. The result returns under
        // REQUEST_RECORD.
        Intent intent = new Intent(mContext, getSelfRecordActivityClass());
        intent.putExtra("isDebug", false);
        intent.putExtra("userInfo", sUserModel);
        intent.putExtra("serialNumber", mSerialNumber);
        intent.putExtra("pro_code", mProductCode);
        intent.putExtra("orderNumber", mOrderNumber);
        intent.putExtra("paragraphCode", sParagraphCode);
        intent.putExtra("uuid", sUuid);
        intent.putExtra("hbSceneCode", mOrderModel.getSceneCode());
        if (!TextUtils.isEmpty(sProcessVersion)) {
            intent.putExtra("processVersion", sProcessVersion);
        }
        intent.putExtra("videoType", sVoidType);
        intent.putParcelableArrayListExtra("otherInfo", mRoleVarList);
        startActivityForResult(intent, REQUEST_RECORD);
    }


    /**
     * Resets the stored rate and the bar to 0 at the start of a script process and again on each
     * retry.
     */
    private void showProgressDialog() {
        mRate = 0;
        mProgressBar.setProgress(0);
    }

    /**
     * Offers a retry only when a network is available. Without one, or when the user cancels, the
     * session ends with 1003. A retry asks the presenter to download again and resets the
     * progress.
     */
    private void showReDownDialog() {
        if (!isConnectInternet()) {
            toast(DOWNLOAD_TTS_SUCCESS, "加载话术失败，请重试！");
            return;
        }
        PromptDialog.getInstance().showDialog(this, false,
                false, false,
                "加载失败", "加载话术失败，请重试！", "重试", "取消", true,
                new PromptDialog.PromptListener() {
                    @Override
                    public void OnConfirmListener() {
                        mPresenter.reDownFile();
                        showProgressDialog();
                    }

                    @Override
                    public void OnCancelListener() {
                        toast(DOWNLOAD_TTS_SUCCESS, "加载话术失败，请重试！");
                    }
                });
    }

    /**
     * 判断当前是否有可用的网络
     */
    public boolean isConnectInternet() {
        // Returns false when there is no active network, and otherwise the active network's
        // availability.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
        return currentNetworkInfo != null ? currentNetworkInfo.isAvailable() : false;
    }

    @Override
    public void showLoading() {
        showLoadingDialog("", false);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Reports the code and message through callbackResult, which also finishes the screen.
     */
    public void showTip(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        callbackResult(code, message);
    }

    /**
     * Instance variant: shows the message and reports the code on the UI thread, then finishes
     * through callbackResult.
     */
    private void toast(final int code, final String msg) {
        MsLog.w(TAG, "toast/code------------------->" + code + "msg:" + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.showToast(SelfDoubleRecord.this, msg, Toast.LENGTH_SHORT);
                callbackResult(code, msg);
            }
        });
    }

    private void callbackResult(int code) {
        callbackResult(code, "", true);
    }

    private void callbackResult(int code, String message) {
        callbackResult(code, message, true);
    }

    /**
     * Single exit for results. With a callback, an empty message is replaced by CodeTools' text
     * for the code. Without a callback only RESULT_OK is set. Code 1008 also shows its message as
     * a toast. The engine is released when server recording is on. Every caller in this class
     * passes isFinish as true, so each result also finishes the screen, releases both loggers and
     * schedules the temp folder cleanup.
     */
    private void callbackResult(int code, String message, boolean isFinish) {
        MsLog.w(TAG, "callbackResult(),code:" + code + ",message:" + message + "," + MsConfig.getVersion());
        if (sCallback != null) {
            if (TextUtils.isEmpty(message)) {
                message = CodeTools.getCodeMessage(code);
            }
            sCallback.onRecordResult(code, message);
        } else {
            setResult(Activity.RESULT_OK);
        }

        if (code == 1008) {
            final String finalMsg = message;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(finalMsg);
                }
            });
        }
        if (DoubleRecordConfig.isServerRecord(mContext)) {
            ChatManagerSDK.getInstance().release();
        }

        if (isFinish) {
            finish();
            if (msLogLocal != null) {
                msLogLocal.release();
            }
            if (msLogServer != null) {
                msLogServer.release();
            }

            deleteRecordFile();
        }
    }

    /**
     * 完成 失败 结束回调
     *
     * @param code 结果码
     * @param msg  提示信息
     */
    private void finishResult(int code, String msg) {
        callbackResult(code, msg);
    }

    /**
     * Android 8.0 透明或浮动窗口时不设置屏幕方向
     *
     * @param requestedOrientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            MsLog.e(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the internal Window styleable array and calls ActivityInfo's hidden
     * isTranslucentOrFloating by reflection. If any reflective step fails, it returns false and
     * the orientation is left as requested.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MsLog.d(TAG, "onActivityResult(),requestCode" + requestCode + "resultCode:" + resultCode);
        // Recording result. RESULT_OK with data reads the style (default 1) and result code
        // (default 1000). Code 1000 hands sCallback to FinishActivity and opens it for upload. Any
        // other code opens the failure screen with record_msg, or with CodeTools' text when
        // record_msg is empty.
        if (requestCode == REQUEST_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    mStyle = data.getIntExtra("style", 1);
                    int code = data.getIntExtra("record_result", 1000);
                    if (code == 1000) {
                        FinishActivity.setCallBack(sCallback);
                        Intent intent = new Intent(mContext, getFinishActivityClass());
                        intent.putExtra("serialNumber", mSerialNumber);
                        intent.putExtra("style", mStyle);
                        if (sUserModel != null) {
                            intent.putExtra("idcardNumber", sUserModel.getCardNo());
                        }
                        startActivityForResult(intent, REQUEST_UPLOAD);
                    } else {
                        //失败后跳转到失败页
                        String msg = data.getStringExtra("record_msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = CodeTools.getCodeMessage(code);
                        }
                        Intent failIntent = new Intent(mContext, getFailureActivityClass());
                        failIntent.putExtra("record_result", code);
                        failIntent.putExtra("msg", msg);
                        failIntent.putExtra("style", mStyle);
                        failIntent.putExtra("serialNumber", mSerialNumber);
                        startActivityForResult(failIntent, REQUEST_FAILURE);
                    }
                }
            } else {
                // Result 222 from the recording screen means a transfer to remote handling. Any
                // other non-OK result opens the failure screen. Without data it uses code 1005 and
                // "业务办理失败". With data it uses the returned code (default 1000), the returned style
                // and CodeTools' text for that code.
                if (resultCode == 222) {
                    //转远程
                    finishToStartRemote(data);
                } else {
                    int code = 1005;
                    String msg = null;
                    if (data != null) {
                        code = data.getIntExtra("record_result", 1000);
                        mStyle = data.getIntExtra("style", 1);
                    } else {
                        msg = "业务办理失败";
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = CodeTools.getCodeMessage(code);
                    }
                    Intent failIntent = new Intent(mContext, getFailureActivityClass());
                    failIntent.putExtra("record_result", code);
                    failIntent.putExtra("msg", msg);
                    failIntent.putExtra("style", mStyle);
                    failIntent.putExtra("serialNumber", mSerialNumber);
                    startActivityForResult(failIntent, REQUEST_FAILURE);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            // Upload result. RESULT_OK with a code other than 1000 opens the failure screen with
            // an upload message and returns. RESULT_OK otherwise reports the code (1000 by
            // default). Any other result code reports 1007.
            int code = 1000;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    code = data.getIntExtra("record_result", 1000);
                    mStyle = data.getIntExtra("style", 1);
                    if (code != 1000) {
                        String msg = "视频上传失败！";
                        Intent failIntent = new Intent(mContext, getFailureActivityClass());
                        failIntent.putExtra("record_result", code);
                        failIntent.putExtra("msg", msg);
                        failIntent.putExtra("style", mStyle);
                        failIntent.putExtra("serialNumber", mSerialNumber);
                        startActivityForResult(failIntent, REQUEST_FAILURE);
                        return;
                    }
                }
            } else {
                code = 1007;
            }
            callbackResult(code);
        } else if (requestCode == REQUEST_FAILURE) {
            // Failure screen result. 111 records again: it skips the environment check and
            // audition, switches the video type to 4, clears the bar, and restarts from the serial
            // number request, so a new order and script are created. 222 transfers to remote.
            // Anything else ends with the returned code (default 1005) and message.
            if (resultCode == 111) {
                //重录
                isStartDebug = false;
                isCheckEnvironmental = false;
                sVoidType = 4;
                mProgressBar.setProgress(0);
                isDzMain();
            } else if (resultCode == 222) {
                finishToStartRemote(data);
            } else {
                int code = 1005;
                String msg = "";
                if (data != null) {
                    code = data.getIntExtra("record_result", 1005);
                    msg = data.getStringExtra("msg");
                }
                callbackResult(code, msg);
            }
        } else if (requestCode == REQUEST_ENVIRONMENT) {
            // Environment check result. 2000 passed and moves on to the audition step, 2007 is a
            // user cancel reported as 1008, and any other value ends with 1003.
            if (resultCode == 2000) {
                checkStartVoice();
            } else if (resultCode == 2007) {
                callbackResult(1008, "您已取消办理，如需继续办理，请重试！");
            } else {
                callbackResult(1003, "环境检测失败");
            }
        } else {
            callbackResult(1005);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is hidden whenever the screen stops, so it is not left showing behind
        // a child activity.
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared loading dialog is destroyed only when this screen is actually finishing, not
        // when it is merely paused.
        if (isFinishing()) {
            LoadingDialog.getInstance().destory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PromptDialog.getInstance().destory();
    }

    /**
     * 结束当前页并转远程办理
     */
    private void finishToStartRemote(Intent data) {
        if (data == null) {
            data = new Intent();
        }
        SelfToRemoteUtil.getInstance().isSelfToRemote = true;
        if (DoubleRecordConfig.isServerRecord(mContext)) {
            ChatManagerSDK.getInstance().release();
        }
        data.putExtra("sOrderNumber", mOrderNumber);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Both the audition exits and "record again" come here. The result of the serial request,
     * under "getCustomerSerial", leads to order creation.
     */
    private void isDzMain() {
        getCustomerSerial("zz");
    }

    private void getCustomerSerial(String doubleCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", doubleCode);
        mPresenter.getCustomerSerial(map);
    }

    /**
     * Configures the live capture (screen detection, guide, save path) and compares the live face
     * with the base image in liveCombModel. On success the live image is stored on sUserModel for
     * the audition. It is also scaled to at most 640×640, Base64-encoded and sent to idAuth with
     * the order's certificate number and name. The three failure statuses each end with 1005 and
     * their own message.
     */
    private void liveTakePic(MSLiveCombModel liveCombModel) {

        MSLiveManager.getInstance().setLiveConfig(new MSLiveConfigModel.Builder()
                .screenDet(true)
                .isShowGuide(true)
                .setLivePath(MsFileUtils.getImgFolderName(MsFileUtils.IMG_LIVING_NAME))
                .build());

        // The local logger's file name is passed so that the live check can be tied to this
        // session's log. initLog must therefore have run.
        MSLiveManager.getInstance().startLiveFaceCompare(mContext, liveCombModel, msLogLocal.getFileName(), new MSLiveManager.Callback<MSLiveResponse>() {
            @Override
            public void onResponse(MSLiveStatus result, MSLiveResponse model) {
                MsLog.w(TAG, "live callback result status:" + result + ",model:" + model);
                if (result == MSLiveStatus.SUCCESS) {
                    Tools.showToast(mContext, "照片比对成功，进入下一步", Toast.LENGTH_SHORT);
                    Bitmap bitmap = MsBitmapUtils.getSampleBm(model.liveImg, 640, 640);
                    String baseBm = Base64Utils.bitmapToBase64(bitmap, 28);
                    sUserModel.setFaceCompareImg(model.liveImg);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("identNo", mOrderModel.getCertificateNo());
                    map.put("chinNm", mOrderModel.getUserName());
                    map.put("picture", baseBm);
                    mPresenter.idAuth(map);
                } else if (result == MSLiveStatus.FACE_COMPARE_FAIL) {
                    callbackResult(1005, "人脸比对失败");
                } else if (result == MSLiveStatus.SERVER_FACE_FAIL) {
                    callbackResult(1005, "人脸能力异常");
                } else {
                    callbackResult(1005, "活体抓拍照片失败");
                }
            }
        });

    }

    /**
     * Alternative to the success branch in liveTakePic. It waits for the user to confirm in a
     * single-button dialog before sending the same idAuth request, and it does not store the live
     * image on sUserModel.
     */
    private void showNext(final MSLiveResponse model) {

        CommonDialog.getInstance().showSingleDialog(this, "照片比对成功，进入下一步", "确定", new CommonDialog.ConfirmListener() {
            @Override
            public void OnCancelListener() {
            }

            @Override
            public void OnConfirmListener() {
                Bitmap bitmap = MsBitmapUtils.getSampleBm(model.liveImg, 640, 640);
                String baseBm = Base64Utils.bitmapToBase64(bitmap, 28);
                HashMap<String, String> map = new HashMap<>();
                map.put("identNo", mOrderModel.getCertificateNo());
                map.put("chinNm", mOrderModel.getUserName());
                map.put("picture", baseBm);
                mPresenter.idAuth(map);
            }
        });
    }

    /**
     * Downloads the ID card front image on a new thread, then prepares the base image for the live
     * face comparison. A failed download ends with 1006. The face helper is released on every
     * branch after a successful download.
     */
    private void downloadImg(final String fileId, final String fileName) {
        final String path = MsFileUtils.getImgFolder();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                ApiManager.downTTSFile(mContext, fileId, params, path, fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {//下载完成
                        MsLog.d(TAG, "onDownloadSuccess 下载成功: 下载大小:" + file.length() + " 文件名称：" + file.getName() + "  " + file.getAbsolutePath());
                        mFaceHelper = new AIFactory().createDetectFaceHelper();
                        // If the face helper fails to initialise, it is released and the flow ends
                        // with 1006, which also finishes this activity.
                        if (!mFaceHelper.init(mContext, 40, 4)) {
                            MsLog.e(TAG, "初始化成功--->");
                            mFaceHelper.release();
                            toast(1006, "系统出现一点小问题，请重试！");
                            return;
                        }
                        // imgForward writes a corrected copy of the downloaded image into the temp
                        // folder under a timestamped drFace_ name. The corrected path, not the
                        // downloaded file, becomes the comparison base.
                        File headFile = new File(MsFileUtils.getTempFolder(), "drFace_" + System.currentTimeMillis() + ".jpg");
                        String newPath = mFaceHelper.imgForward(file.getAbsolutePath(), headFile.getPath());
                        MsLog.d(TAG, "校正图片：" + newPath);
                        Bitmap compareFrom = MsBitmapUtils.getSampleBm(newPath, 640, 640);
                        ArrayList faceInfos = mFaceHelper.getAllFaceFeaturesAndPos(compareFrom, 4);
                        //获取人脸
                        if (faceInfos != null && faceInfos.size() >= 1) {
                            MSLiveCombModel liveCombModel = new MSLiveCombModel.Builder()
                                    .serverCapabilityType(0)
                                    .baseFaceImage(newPath)
                                    .onlyFace(true)
                                    .isLocalFaceImage(true).build();

                            // The helper is released before the live check starts, because
                            // MSLiveManager handles the comparison from here.
                            mFaceHelper.release();
                            liveTakePic(liveCombModel);
                        } else {
                            MsLog.e(TAG, "检测不到人脸--->");
                            mFaceHelper.release();
                            finishResult(1006, "人脸信息错误，请更新证件照片后重试！");
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {//下载中
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {//下载异常
                        finishResult(1006, "身份证信息参数错误");
                    }
                });
            }
        }).start();
    }

}
