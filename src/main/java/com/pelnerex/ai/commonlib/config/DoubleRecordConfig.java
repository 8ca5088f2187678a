/*
 * Holds SDK-wide settings for recording sessions, keeping some in static fields and others in
 * key-value preferences through MsSpUtils, and starts the SDK's shared helpers. initBaseInfo must
 * run first: it stores the application context in mContext, configures ChatConfig and the toast,
 * file and crash helpers, then calls uploadLogFile, which uses mContext for its upload requests.
 * Setters such as setFontSize and setAccountManager write preferences that the matching getters
 * read back, so those values survive restarts. The recording type, audio-video preset and face
 * score live only in memory. Some setters also push their values into ChatConfig fields.
 */
package com.pelnerex.ai.commonlib.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.LogBean;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.toast.ToastUtils;
import com.pelnerex.ai.commonlib.utils.MsCrashExceptionHandler;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.MsToast;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 双录配置类
 */
public class DoubleRecordConfig {

    private static final String TAG = "DoubleRecordConfig";

    /**
     * Cache filled on the first getVersion call and returned unchanged afterwards, whatever
     * context later calls pass.
     */
    private static Version mVersion;


    /**
     * Recording mode chosen through setDoubleType; it is kept only in a static field, so it
     * reverts to SELF whenever the class is loaded anew.
     */
    public static enum DoubleType {
        SELF,
        ZONE,
        REMOTE,
        SEAT
    }

    /**
     * 双录类型，默认自主双录
     */
    private static DoubleType mDoubleType = DoubleType.SELF;

    /**
     * 账户管理号
     */
    private static String mAccountManager;

    /**
     * Public and mutable: setCompareFaceScore overwrites it and both getCompareFaceScore overloads
     * narrow it to float, so 0.6 holds until a setter call.
     */
    public static double DEFAULT_COMPARE_FACE_SCORE = 0.6;


    //常用Key值
    private static String MSXF_SDK_IDCARD_POLICE_VERIFY = "msxf_sdk_idcard_police_verify";
    /**
     * Preference keys used with MsSpUtils; each getter must read the key its setter writes, and
     * renaming one leaves values already saved under the old key unreachable.
     */
    private static String MSXF_SDK_REMOTE_BASE_URL = "msxf_sdk_retemo_base_url";
    private static String MSXF_SDK_REMOTE_ACCESS_KEY = "msxf_sdk_access_key";
    private static String MSXF_SDK_REMOTE_SECRET_KEY = "msxf_sdk_secret_key";
    public static String MSXF_SDK_FONT_SIZE = "msxf_sdk_font_size";
    private static String MSXF_SDK_REMOTE_SOUND_RATE = "note_audio_speed_new";
    private static String MSXF_SDK_UPLOAD_URL = "msxf_sdk_upload_url";
    private static String MSXF_SDK_UPLOAD_APP_ID = "msxf_sdk_upload_app_id";
    private static String MSXF_SDK_UPLOAD_APP_SECRET = "msxf_sdk_upload_app_secret";
    private static String MSXF_SDK_SYS_CODE = "msxf_sdk_upload_sys_code";
    public static String MSXF_SDK_ZONE_SILENCE = "msxf_sdk_zone_silence";
    public static String MSXF_SDK_SELF_SILENCE = "msxf_sdk_self_silence";


    /**
     * 默认字体大小
     */
    private static float mFontSize = 16;

    /**
     * 默认语速
     */
    private static float mSoundRate = 100;

    /**
     * Created lazily by getAVConfig or replaced by setAVPreset; never saved to preferences.
     */
    private static AVConfig mAVConfig;

    /**
     * Application context stored by initBaseInfo; it stays null until then, and uploadLogFile
     * passes it to ApiManager.upload.
     */
    public static Context mContext;


    /**
     * Non-null once initBaseInfo has run, so repeated initBaseInfo calls create and initialize the
     * crash handler only once.
     */
    private static MsCrashExceptionHandler msCrashExceptionHandler;


    /**
     * 获取音视频服务的配置
     *
     * @return
     */
    public static AVConfig getAVConfig() {
        // A null preset, whether never set or passed to setAVPreset, makes this call build a fresh
        // default AVConfig.
        if (mAVConfig == null) {
            mAVConfig = new AVConfig();
        }
        return mAVConfig;
    }

    //比对分值
    public static float getCompareFaceScore() {
        MsLog.i(TAG, "getCompareFaceScore()," + DEFAULT_COMPARE_FACE_SCORE);
        // Narrowing cast: after setCompareFaceScore(0.75f) the field holds 0.75 as a double and
        // this returns 0.75f.
        return (float) DEFAULT_COMPARE_FACE_SCORE;
    }

    /** The same score, for callers that hold a context (the score is not stored per context). */
    public static float getCompareFaceScore(Context context) {
        return getCompareFaceScore();
    }

    /**
     * 获取字体大小
     *
     * @return
     */
    public static float getFontSize(Context context) {
        // Reads the stored size as text; when nothing is saved the default is the current
        // mFontSize as a string, e.g. "16.0", which parses back to 16.
        return Float.parseFloat(MsSpUtils.get(context, MSXF_SDK_FONT_SIZE, mFontSize + ""));
    }

    /**
     * 获取语音速率
     *
     * @return
     */
    public static float getSoundRate(Context context) {
        String typeStr = MsSpUtils.get(context, MSXF_SDK_REMOTE_SOUND_RATE, mSoundRate + "");
        try {
            return Float.parseFloat(typeStr);
        } catch (Exception e) {
            setSoundRate(context, 100);
            return 100;
        }
    }

    public static Version getVersion(Context context) {
        if (mVersion == null) {
            // Starts from the built-in Version constants; they stay in force unless the package
            // check below matches.
            mVersion = new Version(Version.V_NAME, Version.V_CODE);
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                // Only this one fixed package name takes its version from the installed package
                // info; any other host app keeps the built-in name and code.
                if ("com.pelnerex.chat.componeponentdemo".equals(packageInfo.packageName)) {
                    mVersion.code = packageInfo.versionCode;
                    mVersion.name = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mVersion;
    }

    /**
     * 初始化UI配置
     * 使用内建调用方式或其他服务自定义UI界面调用
     *
     * @param context  当前页面context或者Application
     * @param url      接口访问的基础地址
     * @param key      接口请求的私钥Key
     * @param secret   接口请求的密钥Secret
     */
    public static void initBaseInfo(final Context context, String url, String key, String secret) {
        // Same as the five-argument form with shouldInitFaceFusion set to false.
        initBaseInfo(context, url, key, secret, false);
    }
    /**
     * 初始化UI配置
     * 使用内建调用方式或其他服务自定义UI界面调用
     *
     * @param context  当前页面context或者Application
     * @param url      接口访问的基础地址
     * @param key      接口请求的私钥Key
     * @param secret   接口请求的密钥Secret
     */
    public static void initBaseInfo(final Context context, String url, String key, String secret, boolean shouldInitFaceFusion) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not held by the static field.
        mContext = context.getApplicationContext();
        ChatConfig.setBaseUrl(mContext, url);
        ChatConfig.setSignConfig(mContext, key, secret, shouldInitFaceFusion);
        // ToastUtils needs an Application; a non-Application context is widened through
        // getApplicationContext, and an earlier init is left as it is.
        if (!ToastUtils.isInit()) {
            if (context instanceof Application) {
                ToastUtils.init((Application) context);
            } else {
                ToastUtils.init((Application) context.getApplicationContext());
            }
        }

        MsLog.setLogEnable(true);
        MsToast.init(mContext);
        MsFileUtils.init(mContext);
        if (msCrashExceptionHandler == null) {
            msCrashExceptionHandler = new MsCrashExceptionHandler();
            msCrashExceptionHandler.init(mContext);
        }
        // Runs last, after mContext is set and the file helper is initialized, so log files left
        // from earlier sessions are sent with a valid context.
        uploadLogFile();
    }


    /***
     * 初始化TTS相关配置
     *
     * @param context         当前页面context
     * @param fontSize        聊天界面字体大小（限制在12到20之间）
     * @param soundRate       聊天界面发言语速
     */
    public static void initTTSInfo(Context context, float fontSize, float soundRate) {
        // Clamps to the range 12 to 20: 25 becomes 20, 10 becomes 12, 16 stays 16. The speech rate
        // is stored without any range check.
        if (fontSize < 12) {
            fontSize = 12;
        } else if (fontSize > 20) {
            fontSize = 20;
        }
        mFontSize = fontSize;
        mSoundRate = soundRate;
        setSoundRate(context, soundRate);
        setFontSize(context, mFontSize);
    }

    /***
     * 初始化TTS相关配置
     *
     * @param context         当前页面context
     * @param fontSize        聊天界面字体大小
     * @param soundRate       聊天界面发言语速
     */
    public static void initTTSInfo(Context context, float fontSize, String soundRate) {
        // Non-numeric text makes Float.parseFloat throw before anything is saved.
        initTTSInfo(context, fontSize, Float.parseFloat(soundRate));
    }


    /**
     * 初始化音视频服务信息
     *
     * @param context         当前页面context
     * @param url             音视频上传服务的基础地址
     * @param appId           AppId
     * @param appSecret       AppSecret
     * @param sysCode         业务流程系统代码
     */
    public static void setAVServiceInfo(Context context, String url, String appId, String appSecret, String sysCode) {
        // Kept in preferences only; read back by getAVServiceUrl, getAppId, getAppSecret and
        // getSysCode.
        MsSpUtils.save(context, MSXF_SDK_UPLOAD_URL, url);
        MsSpUtils.save(context, MSXF_SDK_UPLOAD_APP_ID, appId);
        MsSpUtils.save(context, MSXF_SDK_UPLOAD_APP_SECRET, appSecret);
        MsSpUtils.save(context, MSXF_SDK_SYS_CODE, sysCode);
    }


    /**
     * 设置账户管理号AccountManager
     *
     * @param accountManager 账户管理号
     */
    public static void setAccountManager(Context context, String accountManager) {
        // getAccountManager reads the saved preference, not this field.
        mAccountManager = accountManager;
        MsSpUtils.save(context, "ms_sdk_account_manager", accountManager);
    }


    /**
     * 人脸比对分值
     *
     * @param score 人脸比对分值
     */
    public static void setCompareFaceScore(float score) {
        MsLog.i(TAG, "setCompareFaceScore()," + score);
        // Affects the whole process until changed again; it is not saved to preferences.
        DEFAULT_COMPARE_FACE_SCORE = score;
    }


    public static void uploadLogFile() {
        final String folder = MsFileUtils.getLogFolder();
        File fileFolder = new File(folder);
        // Nothing to do when the log folder is missing or holds no files.
        if (!fileFolder.exists() || fileFolder.listFiles().length == 0) {
            return;
        }
        for (final File logFile : fileFolder.listFiles()) {
            // Empty log files are deleted without being uploaded.
            if (logFile.length() == 0) {
                logFile.delete();
                continue;
            }
            HashMap<String, File> files = new HashMap<>();
            files.put("file", logFile);
            // Each file is uploaded in its own asynchronous request; the loop does not wait for
            // responses.
            ApiManager.upload(mContext, files, new OkHttpUtils.BaseCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a response with code 200 triggers the report and deletion; any
                        // other code, or a failed request, leaves the file for a later
                        // uploadLogFile call to retry.
                        if (jsonObject.optInt("code") == 200) {
                            jsonObject = jsonObject.optJSONObject("data");
                            String fileId = jsonObject.optString("fileId");
                            // The serial number is the file name before the first dot: "A123.log"
                            // gives "A123".
                            String serialNo = logFile.getName().split("\\.")[0];
                            ApiManager.logReport(new Gson().toJson(new LogBean(serialNo, "双录记录文件日志fileId:" + fileId + ",流水号:" + serialNo)));
                            logFile.delete();
                        }
                    } catch (Exception e) {
                        MsLog.e(TAG, "上传日志文件转换响应异常," + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    MsLog.e(TAG, "上传日志文件异常," + e.getMessage());
                }
            });
        }

    }

    /**
     * 获取音视频服务的URL
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getAVServiceUrl(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_UPLOAD_URL);
    }

    /**
     * 获取账户管理号代码
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getAccountManager(Context context) {
        return MsSpUtils.get(context, "ms_sdk_account_manager");
    }

    /**
     * 获取音视频服务的AppId
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getAppId(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_UPLOAD_APP_ID);
    }

    /**
     * 获取音视频服务的appSecret
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getAppSecret(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_UPLOAD_APP_SECRET);
    }

    /**
     * 获取接口访问的基础地址
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getBaseUrl(Context context) {
        // Delegates to ChatConfig, where initBaseInfo stored the URL; this is separate from the
        // remote URL saved by setRemoteInfo.
        return ChatConfig.getBaseUrl(context);
    }


    /**
     * 获取双录类型
     *
     * @return
     */
    public static DoubleType getDoubleType() {
        return mDoubleType;
    }

    public static boolean getPoliceVerifyStatus(Context context) {
        // False when nothing has been saved under this key.
        return MsSpUtils.getBoolean(context, MSXF_SDK_IDCARD_POLICE_VERIFY, false);
    }

    /**
     * 获取私钥
     *
     * @return
     */
    public static String getRemoteAccessKey(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_REMOTE_ACCESS_KEY);
    }


    /**
     * 获取API地址
     *
     * @return
     */
    public static String getRemoteBaseURL(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_REMOTE_BASE_URL);
    }

    /**
     * 获取密钥
     *
     * @return
     */
    public static String getRemoteSecretKey(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_REMOTE_SECRET_KEY);
    }

    /**
     * 获取音视频上传服务 自主静默上传配置
     */
    public static boolean getSelfSilence(Context context, boolean defaultValue) {
        // Returns defaultValue until setUploadMode has saved a value.
        return MsSpUtils.getBoolean(context, MSXF_SDK_SELF_SILENCE, defaultValue);
    }


    /**
     * 是否远程服务端发起录制
     *
     * @return true=是
     */

    public static boolean isServerRecord(final Context context) {
        // False when nothing has been saved under this key.
        return MsSpUtils.getBoolean(context, MsSpUtils.MS_SDK_IS_SERVER_RECORD, false);
    }

    /**
     * 音视频服务的的配置信息
     * @param mAVConfig 音视频服务的配置信息
     */
    public static void setAVPreset(AVConfig mAVConfig) {
        // Replaces the instance getAVConfig returns for the rest of the process.
        DoubleRecordConfig.mAVConfig = mAVConfig;
    }


    /**
     * 获取sys_code 音视频服务系统编码
     *
     * @param context 当前界面的Context
     * @return
     */
    public static String getSysCode(Context context) {
        return MsSpUtils.get(context, MSXF_SDK_SYS_CODE);
    }

    /**
     * 获取音视频上传服务 单位静默上传配置
     */
    public static boolean getZoneSilence(Context context, boolean defaultValue) {
        return MsSpUtils.getBoolean(context, MSXF_SDK_ZONE_SILENCE, defaultValue);
    }

    /**
     * 设置字体大小
     *
     * @param context 当前界面的Context
     */
    public static void setFontSize(Context context, float fontSize) {
        mFontSize = fontSize;
        // Saved as text, e.g. 18 becomes "18.0", which getFontSize parses back; there is no
        // clamping here, unlike initTTSInfo.
        MsSpUtils.save(context, MSXF_SDK_FONT_SIZE, mFontSize + "");
    }

    /**
     * 远程服务的URL和key-secret设置
     *
     * @param context 当前界面的Context
     */
    public static void setRemoteInfo(Context context, String url, String key, String secret) {
        // Initializes the shared OkHttpUtils instance with this context before the URL, key and
        // secret are saved for the getRemote getters.
        OkHttpUtils.getInstance(context).init(context);
        MsSpUtils.save(context, MSXF_SDK_REMOTE_BASE_URL, url);
        MsSpUtils.save(context, MSXF_SDK_REMOTE_ACCESS_KEY, key);
        MsSpUtils.save(context, MSXF_SDK_REMOTE_SECRET_KEY, secret);
    }

    /**
     * 设置双录类型
     *
     * @param doubleType
     */
    public static void setDoubleType(DoubleType doubleType) {
        mDoubleType = doubleType;
    }

    /**
     * 设置远程服务端发起录制
     *
     * @param isServerRecord 0=否，1=是
     */
    public static void setIsServerRecord(final Context context, int isServerRecord) {
        // Only 1 maps to true; 0, 2 or any other value saves false.
        MsSpUtils.saveBoolean(context, "ms_sdk_is_server_record", isServerRecord == 1);
    }

    /**
     * 设置语速
     *
     * @param context 当前页面context
     * @param rate    语速
     */
    public static void setSoundRate(Context context, float rate) {
        mSoundRate = rate;
        // Mirrors the rate into ChatConfig as text, e.g. 120 becomes "120.0", in addition to the
        // field and the preference.
        ChatConfig.apiAudioSpeechRate = mSoundRate + "";
        MsSpUtils.save(context, MSXF_SDK_REMOTE_SOUND_RATE, mSoundRate + "");
    }

    /**
     * 设置语音
     *
     * @param voiceScript 语音
     */
    public static void setAudioVoice(String voiceScript) {
        // Held only in ChatConfig; it is not saved to preferences.
        ChatConfig.apiAudioVoice = voiceScript;
    }


    /**
     * 音视频上传模式设置
     */
    public static void setUploadMode(Context context, boolean zoneSilence, boolean selfSilence) {
        // Read back by getZoneSilence and getSelfSilence, which fall back to their caller-supplied
        // default until this runs.
        MsSpUtils.saveBoolean(context, MSXF_SDK_ZONE_SILENCE, zoneSilence);
        MsSpUtils.saveBoolean(context, MSXF_SDK_SELF_SILENCE, selfSilence);
    }
}
