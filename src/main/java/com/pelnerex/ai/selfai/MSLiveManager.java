/*
 * Entry point for liveness detection, face comparison and the police identity check, held as one
 * process-wide instance. Liveness runs go through LivingBodyDetection with a request built by
 * checkConfig from the stored config, then merged by checkModel with the per-call model. Results
 * come back through doCallback, which maps the SDK's string codes to MSLiveStatus and may first
 * run a local comparison against the base image. The mutable fields baseFaceImage and mFaceHelper
 * are shared by every call, so a later call overwrites what an earlier one set. startLive also
 * opens a local and a server log, and each of its paths must release both.
 */
package com.pelnerex.ai.selfai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.config.MsConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsToast;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.utils.log.MsLogLocal;
import com.pelnerex.ai.commonlib.utils.log.MsLogServer;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;
import com.pelnerex.ai.finance.livingbody.LivingBodyDetection;
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel;
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse;
import com.pelnerex.ai.selfai.entity.lby.MSFaceCompareImageType;
import com.pelnerex.ai.selfai.entity.lby.MSLiveCombModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveConfigModel;
import com.pelnerex.ai.selfai.entity.lby.MSLiveResponse;
import com.pelnerex.ai.selfai.entity.lby.MSLiveStatus;
import com.pelnerex.ai.selfai.factory.AIFactory;
import com.pelnerex.ai.selfai.police.PoliceChcekCallBack;
import com.pelnerex.ai.selfai.police.PoliceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测、人脸比对与公安检证入口.
 * 活体检测返回值(code)对应关系见 doCallback.
 */
public class MSLiveManager {
    static final String TAG = MSLiveManager.class.getSimpleName();

    /**
     * Replaced with a fresh helper from AIFactory on each local comparison or base-image face
     * check, and released when that check is done.
     */
    Component.IDetectFaceHelper mFaceHelper;
    /**
     * Stays null until setLiveConfig or the first checkConfig call fills it, and is reused by
     * every later request.
     */
    private MSLiveConfigModel mMSLiveConfigModel;
    /**
     * Base image path for the current run, read by doCallback to decide whether a local comparison
     * follows. startLive first sets it to the model's value and then to the downloaded and
     * forwarded file.
     */
    String baseFaceImage;

    /**
     * 设置活体检测配置
     */
    public void setLiveConfig(MSLiveConfigModel msLiveConfigModel) {
        this.mMSLiveConfigModel = msLiveConfigModel;
    }

    /**
     * Every result goes through onResponse with a status, plus a payload of type T that may be
     * null on failure paths.
     */
    public interface Callback<T> {
        void onResponse(MSLiveStatus msLiveStatus, T result);
    }

    /**
     * Used by startLive's early-failure paths: it delivers the status and then releases both logs,
     * so each of those paths ends the run's logging exactly once.
     */
    final void callbackResult(MsLogLocal msLogLocal, MsLogServer msLogServer, MSLiveStatus MSLiveStatus, MSLiveResponse result, Callback<MSLiveResponse> callback) {
        // The base image's download listener runs on OkHttpUtils's thread: its answers go to the main thread, as the others come.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> callbackResult(msLogLocal, msLogServer, MSLiveStatus, result, callback));
            return;
        }
        MsLog.i(TAG, "live callback code:" + MSLiveStatus.code + ",message:" + MSLiveStatus.message);
        callback.onResponse(MSLiveStatus, result);
        // Release comes after the callback, so anything logged while the callback runs still
        // reaches both logs.
        msLogLocal.release();
        msLogServer.release();
    }

    /**
     * If setLiveConfig was never called, a default config is built here and kept in the field for
     * later calls.
     */
    final FaceLivingRequestModel checkConfig() {
        if (mMSLiveConfigModel == null) {
            mMSLiveConfigModel = new MSLiveConfigModel.Builder().build();
        }
        // Copies the seven config values one by one into a new request, leaving the stored config
        // model unchanged.
        FaceLivingRequestModel.Builder builder = new FaceLivingRequestModel.Builder();
        builder.livenessThresholdLevel(mMSLiveConfigModel.getLivenessThresholdLevel());
        builder.screenRemarkThreshold(mMSLiveConfigModel.getScreenRemarkThreshold());
        builder.isDetScreenRemark(mMSLiveConfigModel.isScreenDet());
        builder.isShowGuide(mMSLiveConfigModel.isShowGuide());
        builder.isVoiceOn(mMSLiveConfigModel.isVoiceOn());
        builder.actionQueue(mMSLiveConfigModel.getActionQueue());
        builder.imgPath(mMSLiveConfigModel.getLivePath());
        return builder.build();
    }

    /**
     * This merges the config values with the per-call model into a new request.
     */
    final FaceLivingRequestModel checkModel(MSLiveCombModel msLiveCombModel, FaceLivingRequestModel faceLivingRequestModel) {
        FaceLivingRequestModel.Builder builder = new FaceLivingRequestModel.Builder();
        builder.livenessThresholdLevel(faceLivingRequestModel.getLivenessThresholdLevel());
        builder.screenRemarkThreshold(faceLivingRequestModel.getScreenRemarkThreshold());
        builder.isDetScreenRemark(faceLivingRequestModel.isDetScreenRemark());
        builder.isShowGuide(faceLivingRequestModel.isShowGuide());
        builder.isVoiceOn(faceLivingRequestModel.isVoiceOn());
        builder.actionQueue(faceLivingRequestModel.getActionQueue());
        builder.imgPath(faceLivingRequestModel.getImgPath());

        // From here on the values come from the per-call model and not from the config: identity
        // data, base image and compare flags.
        builder.serverCapabilityType(msLiveCombModel.getServerCapabilityType());
        builder.baseFaceImage(msLiveCombModel.getBaseFaceImage());
        // Only Normal maps to 0. Any other value, null included, maps to 1, so Profile gives 1.
        builder.baseFaceImageType(msLiveCombModel.getBaseFaceImageType() == MSFaceCompareImageType.Normal ? 0 : 1);
        builder.name(msLiveCombModel.getName());
        builder.idcardNumber(msLiveCombModel.getIdcardNumber());
        builder.onlyFace(msLiveCombModel.onlyFace);
        builder.isLocalFaceImage(msLiveCombModel.isLocalFaceImage);
        return builder.build();
    }

    /**
     * Copies the detection data into a fresh MSLiveResponse and then picks the status by code. The
     * only code that can lead to further work is "1000", which may trigger a local comparison
     * before any answer goes out.
     */
    final void doCallback(LivingBodyResponse livingBodyResponse, Callback<MSLiveResponse> callback) {
        MSLiveResponse msLiveResponse = new MSLiveResponse();
        LivingBodyResponse.Data data = livingBodyResponse.getData();
        // With no data, the response keeps its default field values but still reaches the callback
        // with the mapped status.
        if (data != null) {
            msLiveResponse.liveImg = data.imgPath;
            msLiveResponse.customSerial = data.customSerial;
            msLiveResponse.serverCapabilityType = data.serverCapabilityType;
            msLiveResponse.isFaceCompareSuccess = data.isFaceCompareSuccess;
            msLiveResponse.faceCompareConfidence = data.faceCompareConfidence;
            msLiveResponse.isRemake = data.isRemake;
            msLiveResponse.remakeScore = data.remakeScore;
            msLiveResponse.isPoliceCheckSuccess = data.isPoliceCheckSuccess;
            msLiveResponse.policeCheckScore = data.policeCheckScore;
            msLiveResponse.extraLog = data.extraLog;
        }
        if ("1000".equals(livingBodyResponse.code)) {//本地验证成功
            // Only an empty string skips the comparison and reports SUCCESS at once. Any other
            // value of baseFaceImage sends the run to liveCompareFace.
            if ("".equals(baseFaceImage)) {
                callback.onResponse(MSLiveStatus.SUCCESS, msLiveResponse);
            } else {//与底图进行本地人脸比对
                liveCompareFace(callback, msLiveResponse);
            }
        } else if ("1001".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.INIT_FAIL, msLiveResponse);
        } else if ("1007".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.FACE_COMPARE_FAIL, msLiveResponse);
        } else if ("1004".equals(livingBodyResponse.code)
                || "1008".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.FACE_REMAKE, msLiveResponse);
        } else if ("1009".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.SERVER_FACE_FAIL, msLiveResponse);
        } else if ("1011".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.POLICE_CONNECT_ERROR, msLiveResponse);
        } else if ("1010".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.POLICE_CHECK_ERROR, msLiveResponse);
        } else if ("1012".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.NET_ERROR, msLiveResponse);
        } else if ("1099".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.PERMISSION_ERROR, msLiveResponse);
        } else if ("1100".equals(livingBodyResponse.code)) {
            callback.onResponse(MSLiveStatus.USER_CANCEL, msLiveResponse);
        } else {//FailExtra
            // Unmapped codes overwrite extraLog with message and code. For example, message "err"
            // with code "2000" gives "err[2000]", and the status is LIVE_FAIL.
            msLiveResponse.extraLog = livingBodyResponse.getMessage() + "[" + livingBodyResponse.getCode() + "]";
            callback.onResponse(MSLiveStatus.LIVE_FAIL, msLiveResponse);
        }
    }

    /**
     * Compares the stored base image with the live image taken by detection. It answers
     * SERVER_FACE_FAIL if the helper fails to start, otherwise SUCCESS or FACE_COMPARE_FAIL
     * depending on the score.
     */
    private void liveCompareFace(Callback<MSLiveResponse> callback, MSLiveResponse livingBodyResponse) {
        mFaceHelper = new AIFactory().createDetectFaceHelper();
        if (!mFaceHelper.init(DoubleRecordConfig.mContext, 40, 4)) {
            callback.onResponse(MSLiveStatus.SERVER_FACE_FAIL, livingBodyResponse);
            return;
        }
        // Both images are sampled with the same 640 by 640 bounds before comparison.
        Bitmap baseFaceImageBtp = MsBitmapUtils.getSampleBm(baseFaceImage, 640, 640);
        Bitmap liveFaceImage = MsBitmapUtils.getSampleBm(livingBodyResponse.liveImg, 640, 640);
        // The live image's own path is passed as the compress target, so the file named in liveImg
        // is what compress writes to.
        MsBitmapUtils.compress(liveFaceImage, livingBodyResponse.liveImg, 30);
        double similarity = mFaceHelper.compareFace(baseFaceImageBtp, liveFaceImage);
        MsLog.d(TAG, "live compare similarity=" + similarity);
        // The test is strictly greater than: a score equal to getCompareFaceScore() counts as
        // FACE_COMPARE_FAIL.
        if (similarity > DoubleRecordConfig.getCompareFaceScore()) {
            callback.onResponse(MSLiveStatus.SUCCESS, livingBodyResponse);
        } else {
            callback.onResponse(MSLiveStatus.FACE_COMPARE_FAIL, livingBodyResponse);
        }
        mFaceHelper.release();
    }

    /**
     * 功能描述：上传本地底图文件
     */
    private void uploadFile(String filePath) {
        HashMap<String, File> fileHashMap = new HashMap<>();
        fileHashMap.put("file", new File(filePath));
        ApiManager.upload(DoubleRecordConfig.mContext, fileHashMap, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MsLog.i(TAG, "人脸比对活体被比对源本地底图上传成功," + s);
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "活体被比对源本地底图上传失败," + e.getMessage());
            }
        });
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class INSTANCE_HOLDER {
        private static MSLiveManager instance = new MSLiveManager();

        private INSTANCE_HOLDER() {
        }
    }

    public static MSLiveManager getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    private MSLiveManager() {
    }

    /**
     * 使用本SDK对两张人脸图片进行比对.
     * @param firstBitmap 第一张人脸图片
     * @param firstType 第一张图片类型
     * @param secondBitmap 第二张人脸图片
     * @param secondType 第二张图片类型
     * @param threshold 相似度阈值
     * @return 相似度不低于阈值时为 true.
     */
    public boolean faceCompareWithFirstImage(Context context, Bitmap firstBitmap, MSFaceCompareImageType firstType,
                                             Bitmap secondBitmap, MSFaceCompareImageType secondType, double threshold) {
        // A null or recycled bitmap on either side returns false before the detector is created.
        if (firstBitmap == null || firstBitmap.isRecycled()
                || secondBitmap == null || secondBitmap.isRecycled()) {
            Log.e(TAG, "firstImg or secondImage is invalid!!!");
            return false;
        }
        // After a successful init, every later return path calls unInit, so the detector is never
        // left initialised.
        FaceOperateHelper faceOperateHelper = new FaceOperateHelper();
        if (!faceOperateHelper.init(context)) {
            Log.e(TAG, "人脸检测库初始化失败，请检查证书有效性。");
            return false;
        }
        FaceDetectResult firstResult = faceOperateHelper.faceDetect(firstBitmap);
        if (firstResult.isSuccess() == false) {
            Log.e(TAG, "firstImg has not face!");
            faceOperateHelper.unInit();
            return false;
        }
        // When several faces are present, only the token of the face chosen by getMaxFaceInfo
        // takes part in the comparison.
        String firstFaceToken = firstResult.getMaxFaceInfo().faceToke;

        FaceDetectResult secondResult = faceOperateHelper.faceDetect(secondBitmap);
        if (secondResult.isSuccess() == false) {
            Log.e(TAG, "secondImg has not face!");
            faceOperateHelper.unInit();
            return false;
        }
        String secondFaceToken = secondResult.getMaxFaceInfo().faceToke;

        double sim = faceOperateHelper.faceCompare(firstFaceToken, secondFaceToken);
        Log.i(TAG, "DetectFaceHelper getSimilarity：" + sim);

        faceOperateHelper.unInit();
        // A score equal to the threshold passes. For example, sim 0.8 with threshold 0.8 returns
        // true, while 0.79 returns false.
        if (sim < threshold) {
            return false;
        }
        return true;
    }

    /**
     * 使用本SDK对两张人脸图片文件进行比对.
     * @param firstImg 第一张人脸图片路径
     * @param firstType 第一张图片类型
     * @param secondImageFile 第二张人脸图片路径
     * @param secondType 第二张图片类型
     * @param threshold 相似度阈值
     * @return 相似度不低于阈值时为 true.
     */
    public boolean faceCompareWithFirstImage(Context context, String firstImg, MSFaceCompareImageType firstType,
                                             String secondImageFile, MSFaceCompareImageType secondType, double threshold) {
        // Both paths must be non-empty and exist on disk. The type parameters are passed along but
        // are not read in either overload.
        if (TextUtils.isEmpty(firstImg) || !new File(firstImg).exists()
                || TextUtils.isEmpty(secondImageFile) || !new File(secondImageFile).exists()) {
            Log.e(TAG, "firstImg or secondImage not exists!!!");
            return false;
        }
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and the bitmap
        // overload then rejects that null and returns false.
        Bitmap firstBitmap = BitmapFactory.decodeFile(firstImg);
        Bitmap secondBitmap = BitmapFactory.decodeFile(secondImageFile);
        return faceCompareWithFirstImage(context, firstBitmap, firstType, secondBitmap, secondType, threshold);
    }

    /**
     * 通过人脸+姓名+身份证号进行公安检证,结果通过 onResponse 回调,附带 double 类型分数.
     * 连接错误或参数异常时分数为 0.
     * @param context Context
     * @param name 姓名
     * @param idCardNumber 身份证号
     * @param firstImage 图片地址
     * @param msFaceCompareImageType 比对人来源身份
     * @param callback 回调函数
     */
    public void policeCheckWithName(Context context, String name, String idCardNumber, String firstImage,
                               MSFaceCompareImageType msFaceCompareImageType, Callback<Double> callback) {
        // Invalid input answers INIT_FAIL with score 0 at once, with no call to PoliceManager.
        // Every callback use in this method allows a null callback.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNumber)
                || firstImage == null || !new File(firstImage).exists()) {
            Log.e(TAG, "参数异常");
            if(callback != null){
                callback.onResponse(MSLiveStatus.INIT_FAIL, 0D);
            }
            return;
        }
        PoliceChcekCallBack policeCheckCallBack = new PoliceChcekCallBack() {
            @Override
            public void onResult(int type, String message, double score) {
                // 1000 and 1001 both pass the service score through. Every other result type
                // counts as a connection error and reports 0.
                if (type == 1000) {
                    if(callback != null){
                        callback.onResponse(MSLiveStatus.SUCCESS, score);
                    }
                } else if (type == 1001) {
                    if (callback != null) {
                        callback.onResponse(MSLiveStatus.POLICE_CHECK_ERROR, score);
                    }
                } else {//网络连接类别的错误码
                    if (callback != null) {
                        callback.onResponse(MSLiveStatus.POLICE_CONNECT_ERROR, 0D);
                    }
                }
                // Runs after every result, whatever its type, so PoliceManager is released once
                // per check.
                PoliceManager.release();
            }
        };
        // Normal gives 0 and Profile gives 1. Any other value, null included, keeps the initial 0.
        int target = 0;
        if (MSFaceCompareImageType.Normal == msFaceCompareImageType) {
            target = 0;
        } else if (MSFaceCompareImageType.Profile == msFaceCompareImageType) {
            target = 1;
        }
        PoliceManager.policCheck(context, firstImage, name, target, idCardNumber,
                false, policeCheckCallBack);
    }

    /**
     * 活体检测:先通过服务器获取并下载人脸底图,检测到人脸后再启动活体检测.
     * @param context Activity
     * @param msLiveCombModel 模型
     * @param callback 本次回调,返回 MSLiveResponse, 见 {@link MSLiveStatus}
     */
    public void startLive(Context context, MSLiveCombModel msLiveCombModel, Callback<MSLiveResponse> callback) {
        // The timestamp is fourteen digits in the default locale, and it names both logs together
        // with phone model, OS and SDK version.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
        String time = simpleDateFormat.format(System.currentTimeMillis());
        String logFile = "RealNm_"+time+"_"+SystemUtils.getPhoneModel()+"_"+ SystemUtils.getOS()+"_"+ MsConfig.getVersion();


        // Both logs start before any network work. From here every outcome must release them:
        // through callbackResult on failures, or through the delayed thread after detection.
        MsLogLocal msLogLocal = new MsLogLocal(logFile);
        msLogLocal.start();
        MsLogServer msLogServer = new MsLogServer(logFile);
        msLogServer.start();
        MsLog.w(TAG, "start live "+time);
        // Sent to the server as idCardFrontPath, and later overwritten with the downloaded file's
        // path.
        baseFaceImage = msLiveCombModel.getBaseFaceImage();
        HashMap<String, String> field = new HashMap<>();
        field.put("idCardFrontPath", baseFaceImage);
        ApiManager.getLiveImgPath(DoubleRecordConfig.mContext, field, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MsLog.i(TAG, "通过服务器获取客户人脸底图被比对源成功:" + s);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MsLog.e(TAG, "resolveGetLiveImgPath Exception:" + e.getMessage());
                    callbackResult(msLogLocal, msLogServer, MSLiveStatus.INIT_FAIL, null, callback);
                    return;
                }
                // A response that is not valid JSON gives INIT_FAIL. A code other than 200, a
                // missing data object or an empty file id all give GETLIVEIMGPATH_FAIL.
                int code = jsonObject.optInt("code");
                if (code != 200) {
                    callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
                    return;
                }
                String fileId = data.optString("idCardFrontFileId");
                if (TextUtils.isEmpty(fileId)) {
                    callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
                    return;
                }
                /**通过服务器返回的ID下载人脸底图*/
                ApiManager.downTTSFile(DoubleRecordConfig.mContext, fileId, new HashMap<String, String>(), MsFileUtils.getImgFolder(), MsFileUtils.INCOM_IMG_LIVING_NAME, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File secondFile) {
                        // From here the downloaded file, not the model's path, is the base image
                        // that doCallback and liveCompareFace read.
                        baseFaceImage = secondFile.getAbsolutePath();
                        String faceImgName = "liveFace_" + System.currentTimeMillis() + ".jpg";
                        faceImgName = MsFileUtils.getImgFolderName(faceImgName);
                        mFaceHelper = new AIFactory().createDetectFaceHelper();
                        if (mFaceHelper.init(DoubleRecordConfig.mContext, 40, 4) == false) {
                            MsLog.e(TAG, "人脸检测算法初始化失败--->");
                            callbackResult(msLogLocal, msLogServer, MSLiveStatus.INIT_FAIL, null, callback);
                            return;
                        }
                        // The forwarded image is written under a timestamped liveFace_ name in the
                        // image folder, and that result becomes the new base path.
                        baseFaceImage = mFaceHelper.imgForward(baseFaceImage, faceImgName);
                        Bitmap faceBm = MsBitmapUtils.getSampleBm(baseFaceImage, 640, 640);
                        // At least one face must be found in the sampled base image, or the run
                        // stops before liveness detection starts.
                        ArrayList faceList = mFaceHelper.getAllFaceFeaturesAndPos(faceBm, 4);
                        if (faceList == null || faceList.size() < 1) {
                            MsLog.e(TAG, "检测不到人脸--->");
                            mFaceHelper.release();
                            callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
                            return;
                        }
                        // The helper is released before detection begins. liveCompareFace later
                        // creates its own helper.
                        mFaceHelper.release();
                        // The stored config and the per-call model are merged, and the run's log
                        // file name is attached so detection writes to the same logs.
                        FaceLivingRequestModel faceLivingRequestModel = checkConfig();
                        FaceLivingRequestModel faceLivingRequestModelNew = checkModel(msLiveCombModel, faceLivingRequestModel);
                        faceLivingRequestModelNew.logFileName = logFile;
                        LivingBodyDetection.builder().start(context, "", faceLivingRequestModelNew, new LivingBodyDetection.CallBack() {
                            @Override
                            public void onResponse(final LivingBodyResponse livingBodyResponse) {
                                // With a null callback no result is delivered, but both logs are
                                // still released.
                                if (callback != null) {
                                    MsLog.d(TAG, "live onResponse " + livingBodyResponse.code);
                                    doCallback(livingBodyResponse, callback);
                                }
                                // 成功时延迟释放日志
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if("1000".equals(livingBodyResponse.code)) {
                                                // On success, release waits five seconds on this
                                                // separate thread, giving late log entries time to
                                                // arrive; on every other code the logs are released
                                                // at once.
                                                Thread.sleep(5000);
                                            }
                                            msLogLocal.release();
                                            msLogServer.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.i(TAG, "通过服务器获取客户人脸底图被比对源失败:" + e.getMessage());
                callbackResult(msLogLocal, msLogServer, MSLiveStatus.GETLIVEIMGPATH_FAIL, null, callback);
            }
        });
    }

    /**
     * 仅进行活体检测,使用 setLiveConfig 设置的配置.
     * @param context Activity
     * @param callback 本次回调,成功时返回活体图片路径, 见 {@link MSLiveStatus}
     */
    @Deprecated
    public void startLiveDetection(final Context context, final Callback<String> callback) {
        // Uses only the stored config, with no per-call model, so the request carries no base
        // image or identity data.
        FaceLivingRequestModel faceLivingRequestModel = checkConfig();
        LivingBodyDetection.builder().start(context, "", faceLivingRequestModel, new LivingBodyDetection.CallBack() {

            @Override
            public void onResponse(LivingBodyResponse livingBodyResponse) {
                if (callback != null) {
                    LivingBodyResponse.Data data = livingBodyResponse.getData();
                    // The image path reaches the callback only on SUCCESS. Every other status gets
                    // null.
                    String path = data != null ? data.imgPath : null;
                    MsLog.e(TAG, "onResponse--------------->" + livingBodyResponse.code);
                    // Only six outcomes are told apart here. Codes such as 1007 or 1009 fall
                    // through to LIVE_FAIL.
                    if ("1000".equals(livingBodyResponse.code)) {//本地验证成功
                        callback.onResponse(MSLiveStatus.SUCCESS, path);
                    } else if ("1001".equals(livingBodyResponse.code)) {
                        callback.onResponse(MSLiveStatus.INIT_FAIL, null);
                    } else if ("1004".equals(livingBodyResponse.code)) {
                        callback.onResponse(MSLiveStatus.FACE_REMAKE, null);
                    } else if ("1099".equals(livingBodyResponse.code)) {
                        callback.onResponse(MSLiveStatus.PERMISSION_ERROR, null);
                    } else if ("1100".equals(livingBodyResponse.code)) {
                        callback.onResponse(MSLiveStatus.USER_CANCEL, null);
                    } else {//FailExtra
                        callback.onResponse(MSLiveStatus.LIVE_FAIL, null);
                    }
                }
            }
        });
    }

    /**
     * 使用本地人脸比对源进行活体比对.本地人脸比对源路径不能为 null,且必须存在.<br>
     * @param context Activity
     * @param localFaceImage 本地人脸比对源
     * @param MSFaceCompareImageType MSFaceCompareImageType 比对类型配置
     * @param threshold 相似度阈值
     * @param callback 回调函数
     */
    @Deprecated
    public void startLiveDetectionWithCompareImage(final Context context, String localFaceImage,
                                                   MSFaceCompareImageType MSFaceCompareImageType, double threshold, Callback<String> callback) {
        // An empty or missing local image answers INIT_FAIL without opening any screen.
        if (TextUtils.isEmpty(localFaceImage) || !new File(localFaceImage).exists()) {
            Log.e(TAG, "参数异常");
            if(callback != null){
                callback.onResponse(MSLiveStatus.INIT_FAIL, null);
            }
            return;
        }
        // The rest of the flow runs inside LiveTransitionActivity, which receives the callback.
        LiveTransitionActivity.open(context, localFaceImage, MSFaceCompareImageType, threshold, callback);
    }

    /**
     * 使用本地人脸底图进行活体检测与比对,底图同时上传服务器.无网络时仅提示并返回.
     * @param context Activity
     * @param msLiveCombModel 模型
     * @param logFileName 日志文件名
     * @param callback 本次回调,返回 MSLiveResponse, 见 {@link MSLiveStatus}
     */
    public void startLiveFaceCompare(Context context, MSLiveCombModel msLiveCombModel, String logFileName,
                                     Callback<MSLiveResponse> callback) {
        MsLog.w(TAG, "start record live faceCompare");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the user sees a toast and the method returns without calling the
        // callback.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            MsToast.toastS("请检查当前网络是否可用");
            return;
        }
        FaceLivingRequestModel faceLivingRequestModel = checkModel(msLiveCombModel, checkConfig());
        faceLivingRequestModel.logFileName = logFileName;
        faceLivingRequestModel.isLocalFaceImage();
        // Setting this makes doCallback compare against the local image when detection reports
        // "1000".
        baseFaceImage = msLiveCombModel.getBaseFaceImage();
        String localFaceImage = msLiveCombModel.getBaseFaceImage();
        MsLog.d(TAG, "localFaceImage====" + localFaceImage);
        // The upload runs alongside detection, and the detection result never waits on it.
        uploadFile(localFaceImage);
        // No logs are opened in this method; it only passes the caller's logFileName to the
        // request.
        LivingBodyDetection.builder().start(context, "", faceLivingRequestModel, new LivingBodyDetection.CallBack() {
            @Override
            public void onResponse(LivingBodyResponse livingBodyResponse) {
                if (callback != null) {
                    doCallback(livingBodyResponse, callback);
                }
            }
        });
    }

    /**
     * 结合姓名与身份证信息进行公安认证的活体检测.
     * @param name 姓名
     * @param idCardNumber 身份证信息
     * @param localFaceImage 本地人脸底图
     * @param MSFaceCompareImageType 类别见{@link MSFaceCompareImageType}
     * @param threshold 相似度阈值
     * @param callback 回调函数
     */
    @Deprecated
    public void startPoliceLiveDetectionWithName(final Context context, String name,
                                                 String idCardNumber, String localFaceImage,
                                                 MSFaceCompareImageType MSFaceCompareImageType, double threshold,
                                                 Callback<String> callback) {
        // All four inputs are checked, and the image file must exist. Otherwise INIT_FAIL is sent
        // and no screen opens.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNumber)
                || TextUtils.isEmpty(localFaceImage) || !new File(localFaceImage).exists()) {
            MsLog.e(TAG, "startPoliceLiveDetectionWithName(), 参数异常");
            if(callback != null){
                callback.onResponse(MSLiveStatus.INIT_FAIL, null);
            }
            return;
        }
        // Name and identity number travel to LiveTransitionActivity, where the remaining work and
        // the callback take place.
        LiveTransitionActivity.open(context, name, idCardNumber, localFaceImage, MSFaceCompareImageType, threshold, callback);
    }
}
