/*
 * Wraps the static FaceRecognize calls for face correction, detection, comparison and search on
 * Bitmaps, NV21 frames and face tokens. Each call checks its input, times the library call for
 * logging, and reports the outcome as a result object with code 100, 101 or 102, or as a -1 score.
 * Several instances can share the one static engine. A reference count and the last applied config
 * are kept in static fields guarded by sync, while each instance tracks its own inited flag. Call
 * init before the recognition calls and unInit when done. The engine is released only when the
 * last initialized instance calls unInit.
 */
package com.pelnerex.ai.dr.faceoperate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.pelnerex.ai.dr.faceoperate.result.FaceCorrectResult;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;
import com.pelnerex.ai.dr.faceoperate.result.FaceSearchResult;
import com.pelnerex.ai.face.recognition.FaceInfo;
import com.pelnerex.ai.face.recognition.FaceQualityConfig;
import com.pelnerex.ai.face.recognition.FaceRecognize;
import com.pelnerex.ai.face.recognition.FaceRecognizeResult;
import com.pelnerex.ai.sdk.logger.MyLog;

import java.util.ArrayList;
import java.util.Arrays;

public class FaceOperateHelper {
    private static final String TAG = "FaceOperateHelper";
    /**
     * The config whose quality settings were last pushed to FaceRecognize, shared by all
     * instances. It is null until the first successful init and again after the final unInit.
     */
    private static FaceOperateConfig sConfig;
    /**
     * Guards sInitCount and sConfig. Every path takes the instance monitor first and then this
     * lock, so the two locks are always acquired in one order.
     */
    private static final Object sync = new Object();
    /**
     * Counts the instances that are currently initialized against the shared engine.
     */
    private static int sInitCount = 0;
    /**
     * Per-instance flag. It keeps an instance from being counted twice in sInitCount or
     * decremented twice by unInit.
     */
    private boolean inited = false;

    /**
     * Runs the real engine setup. It is reached only from init while this instance's monitor and
     * sync are already held, so no other instance can start or tear down the engine meanwhile.
     */
    private synchronized boolean initInner(Context context, FaceOperateConfig config) {
        if (config == null) {
            MyLog.eTag(TAG, "initInner, config is null");
            return false;
        }
        MyLog.dTag(TAG, "initInner, config:" + config.toString());
        long timeBegin = SystemClock.uptimeMillis();
        // A return value of 0 means success. Any other value leaves inited and sInitCount
        // untouched, so a later init call will try again.
        int initSate = FaceRecognize.init(context.getApplicationContext(), config.getLicenseName());
        FaceQualityConfig faceQualityConfig = new FaceQualityConfig.Builder()
                .faceShelterSwitch(config.isFaceShelterSwitch())
                .shelterSwitchThr(config.getFaceShelterThreshold())
                .build();
        FaceRecognize.setFaceQualityConfig(faceQualityConfig);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "initSate:" + initSate + " ,consumeTime:" + consumeTime);
        // The count is set to 1 rather than incremented because this path runs only when
        // sInitCount was not positive.
        if (initSate == 0) {
            inited = true;
            synchronized (sync) {
                sInitCount = 1;
                sConfig = config;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 for a null or whitespace-only token without calling the library. Otherwise it
     * returns whatever score FaceRecognize.comparisonFace produces.
     */
    public double faceCompare(String faceToken1, String faceToken2) {
        if (faceToken1 == null || faceToken1.trim().isEmpty() || faceToken2 == null || faceToken2.trim().isEmpty()) {
            MyLog.eTag(TAG, "faceCompare, faceToken1 or faceToken2 is illegal value.");
            return -1;
        }
        long timeBegin = SystemClock.uptimeMillis();
        double score = FaceRecognize.comparisonFace(faceToken1, faceToken2);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "faceCompare, score:" + score + " ,consumeTime:" + consumeTime);
        return score;
    }

    // 返回码：100 成功，101 参数非法，102 结果为空
    public FaceCorrectResult faceCorrect(Bitmap faceBitmap) {
        // Code 101 covers a null or recycled Bitmap and also a failed copy.
        FaceCorrectResult faceCorrectResult = new FaceCorrectResult();
        if (faceBitmap == null || faceBitmap.isRecycled()) {
            MyLog.eTag(TAG, "faceCorrect, faceBitmap is " + (faceBitmap == null ? "null" : "Recycled"));
            faceCorrectResult.setRetCode(101);
            return faceCorrectResult;
        }
        Bitmap copyBitmap = null;
        try {
            // The library gets its own copy, with the same config and mutability, instead of the
            // caller's Bitmap object. Copy can throw or return null, and both cases end as 101.
            copyBitmap = faceBitmap.copy(faceBitmap.getConfig(), faceBitmap.isMutable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copyBitmap == null) {
            MyLog.eTag(TAG, "faceCorrect, faceBitmap is copy fail.");
            faceCorrectResult.setRetCode(101);
            return faceCorrectResult;
        }
        long timeBegin = SystemClock.uptimeMillis();
        Bitmap retBitmap = FaceRecognize.correctFace(copyBitmap);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "faceCorrect ,consumeTime:" + consumeTime);
        // A null result gives code 102 with no Bitmap set. The log points at an engine that was
        // never initialized.
        if (retBitmap == null) {
            MyLog.eTag(TAG, "faceCorrect, retBitmap is null, are you inited?");
            faceCorrectResult.setRetCode(102);
        } else {
            faceCorrectResult.setRetCode(100);
            faceCorrectResult.setRetBitmap(retBitmap);
        }
        return faceCorrectResult;
    }

    /**
     * Detects faces on a copy of the Bitmap. Code 102 means the detector returned null or an empty
     * array.
     */
    public FaceDetectResult faceDetect(Bitmap bitmap) {
        FaceDetectResult faceDetectResult = new FaceDetectResult();
        if (bitmap == null || bitmap.isRecycled()) {
            MyLog.eTag(TAG, "detectFace, bitmap is " + (bitmap == null ? "null" : "Recycled"));
            faceDetectResult.setRetCode(101);
            return faceDetectResult;
        }
        Bitmap copyBitmap = null;
        try {
            copyBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copyBitmap == null) {
            MyLog.eTag(TAG, "detectFace, bitmap is copy fail.");
            faceDetectResult.setRetCode(101);
            return faceDetectResult;
        }
        long timeBegin = SystemClock.uptimeMillis();
        FaceInfo[] faceInfos = FaceRecognize.detFaceRgb(copyBitmap);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "detectFace, consumeTime:" + consumeTime);
        if (faceInfos == null || faceInfos.length == 0) {
            MyLog.wTag(TAG, "detectFace, faceInfos is " + (faceInfos == null ? "null" : "empty"));
            faceDetectResult.setRetCode(102);
        } else {
            faceDetectResult.setRetCode(100);
            // maxFaceInfo is simply the first element the detector returns. No sorting is done
            // here.
            faceDetectResult.setMaxFaceInfo(faceInfos[0]);
            // Copies into a new ArrayList so the result list is resizable and not backed by the
            // detector's array.
            ArrayList<FaceInfo> infos = new ArrayList<>(Arrays.asList(faceInfos));
            faceDetectResult.setFaceInfos(infos);
        }
        return faceDetectResult;
    }

    /**
     * Tries correction first and detects on the corrected Bitmap. If correctFace returns null, it
     * only logs and detects on the uncorrected copy. The 102 code therefore comes only from
     * detection.
     */
    public FaceDetectResult faceDetectAfterCorrect(Bitmap bitmap) {
        FaceDetectResult faceDetectResult = new FaceDetectResult();
        if (bitmap == null || bitmap.isRecycled()) {
            MyLog.eTag(TAG, "faceDetectAfterCorrect, bitmap is " + (bitmap == null ? "null" : "Recycled"));
            faceDetectResult.setRetCode(101);
            return faceDetectResult;
        }
        Bitmap copyBitmap = null;
        try {
            copyBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copyBitmap == null) {
            MyLog.eTag(TAG, "faceDetectAfterCorrect, bitmap is copy fail.");
            faceDetectResult.setRetCode(101);
            return faceDetectResult;
        }
        Bitmap faceCorrectBitmap = FaceRecognize.correctFace(copyBitmap);
        if (faceCorrectBitmap == null) {
            MyLog.eTag(TAG, "faceDetectAfterCorrect, faceCorrect, retBitmap is null, are you inited?");
        } else {
            copyBitmap = faceCorrectBitmap;
        }
        FaceInfo[] faceInfos = FaceRecognize.detFaceRgb(copyBitmap);
        if (faceInfos == null || faceInfos.length == 0) {
            MyLog.wTag(TAG, "faceDetectAfterCorrect, faceInfos is " + (faceInfos == null ? "null" : "empty"));
            faceDetectResult.setRetCode(102);
        } else {
            faceDetectResult.setRetCode(100);
            faceDetectResult.setMaxFaceInfo(faceInfos[0]);
            ArrayList<FaceInfo> infos = new ArrayList<>(Arrays.asList(faceInfos));
            faceDetectResult.setFaceInfos(infos);
        }
        return faceDetectResult;
    }

    /**
     * Detects a face in the Bitmap and compares its first face's token with the given token, which
     * is passed on unchecked. It returns -1 when detection does not succeed.
     */
    public double faceCompare(String faceToken, Bitmap faceBitmap2) {
        FaceDetectResult faceDetectResult2 = faceDetect(faceBitmap2);
        if (!faceDetectResult2.isSuccess()) {
            MyLog.eTag(TAG, "faceCompare fail, bitmap2:" + faceDetectResult2.getRetCode());
            return -1;
        }
        // faceToke is the FaceInfo field holding the face's token.
        String faceToken2 = faceDetectResult2.getMaxFaceInfo().faceToke;
        double score = FaceRecognize.comparisonFace(faceToken, faceToken2);
        MyLog.dTag(TAG, "faceCompare, score:" + score);
        return score;
    }

    /**
     * Both Bitmaps must pass detection, checked in order, so a failure in the first skips
     * detecting the second. For each image only the first detected face is compared.
     */
    public double faceCompare(Bitmap faceBitmap1, Bitmap faceBitmap2) {
        FaceDetectResult faceDetectResult1 = faceDetect(faceBitmap1);
        if (!faceDetectResult1.isSuccess()) {
            MyLog.eTag(TAG, "faceCompare fail, bitmap1:" + faceDetectResult1.getRetCode());
            return -1;
        }
        FaceDetectResult faceDetectResult2 = faceDetect(faceBitmap2);
        if (!faceDetectResult2.isSuccess()) {
            MyLog.eTag(TAG, "faceCompare fail, bitmap2:" + faceDetectResult2.getRetCode());
            return -1;
        }
        String faceToken1 = faceDetectResult1.getMaxFaceInfo().faceToke;
        String faceToken2 = faceDetectResult2.getMaxFaceInfo().faceToke;
        double score = FaceRecognize.comparisonFace(faceToken1, faceToken2);
        MyLog.dTag(TAG, "faceCompare, score:" + score);
        return score;
    }

    /**
     * Detects a face in the Bitmap, then searches with the token of its first face through the
     * token-based overload below.
     */
    public FaceSearchResult faceSearch(Bitmap faceBitmap, String[] faceTokens) {
        FaceSearchResult faceSearchResult = new FaceSearchResult();
        FaceDetectResult faceDetectResult = faceDetect(faceBitmap);
        if (!faceDetectResult.isSuccess()) {
            MyLog.eTag(TAG, "faceSearch fail, faceBitmap:" + faceDetectResult.getRetCode());
            // Only codes 101 and 102 are copied across. The search result otherwise stays as
            // freshly constructed.
            if (101 == faceDetectResult.getRetCode()) {
                faceSearchResult.setRetCode(101);
            } else if (102 == faceDetectResult.getRetCode()) {
                faceSearchResult.setRetCode(102);
            }
            return faceSearchResult;
        }
        return faceSearch(faceDetectResult.getMaxFaceInfo().faceToke, faceTokens);
    }

    /**
     * Code 101 covers a blank probe token and a null or empty candidate array. Code 102 covers a
     * null or empty array from recognizeFaces.
     */
    public FaceSearchResult faceSearch(String faceToken, String[] faceTokens) {
        FaceSearchResult faceSearchResult = new FaceSearchResult();
        if (faceToken == null || faceToken.trim().isEmpty() || faceTokens == null || faceTokens.length == 0) {
            MyLog.eTag(TAG, "faceSearch, faceToken or faceTokens is illegal value.");
            faceSearchResult.setRetCode(101);
            return faceSearchResult;
        }
        long timeBegin = SystemClock.uptimeMillis();
        FaceRecognizeResult[] recogResults = FaceRecognize.recognizeFaces(faceToken, faceTokens);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "faceSearch ,consumeTime:" + consumeTime);
        if (recogResults == null || recogResults.length == 0) {
            MyLog.wTag(TAG, "faceSearch, recogResults is " + (recogResults == null ? "null" : "empty"));
            faceSearchResult.setRetCode(102);
            return faceSearchResult;
        }
        faceSearchResult.setRetCode(100);
        // perfectResult is the first element of the library's array, taken as returned without
        // re-ranking.
        faceSearchResult.setPerfectResult(recogResults[0]);
        ArrayList<FaceRecognizeResult> results = new ArrayList<>(Arrays.asList(recogResults));
        faceSearchResult.setFaceRecognizeResults(results);
        return faceSearchResult;
    }

    /**
     * Equivalent to init with a null config, which then falls back to Builder defaults.
     */
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        return init(context, null);
    }

    public FaceCorrectResult faceCorrect(byte[] nv21, int width, int height, int rotate_angle) {
        FaceCorrectResult faceCorrectResult = new FaceCorrectResult();
        // NV21 size is width*height*3/2 in integer math. For 640x480 that is 460800 bytes, and any
        // other length is code 101.
        if (nv21 == null || nv21.length != width * height * 3 / 2) {
            MyLog.eTag(TAG, "faceCorrect, nv21 is " + (nv21 == null ? "null" :
                    ("illegal length:" + nv21.length + ", real:" + width + "x" + height)));
            faceCorrectResult.setRetCode(101);
            return faceCorrectResult;
        }
        // Only the four right angles are accepted. Anything else, including negative angles, gives
        // code 101 before the engine is called.
        if (rotate_angle != 0 && rotate_angle != 90 && rotate_angle != 180 && rotate_angle != 270) {
            MyLog.eTag(TAG, "faceCorrect, rotationAngle is illegal value:" + rotate_angle);
            faceCorrectResult.setRetCode(101);
            return faceCorrectResult;
        }
        long timeBegin = SystemClock.uptimeMillis();
        Bitmap retBitmap = FaceRecognize.correctFaceYuv(nv21, width, height, rotate_angle);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "faceCorrect ,nv21 consumeTime:" + consumeTime);
        if (retBitmap == null) {
            MyLog.eTag(TAG, "faceCorrect, retBitmap is null, are you inited?");
            faceCorrectResult.setRetCode(102);
        } else {
            faceCorrectResult.setRetCode(100);
            faceCorrectResult.setRetBitmap(retBitmap);
        }
        return faceCorrectResult;
    }

    /**
     * Same length and rotation checks as the NV21 faceCorrect, then detection through detFaceYuv.
     * The first face and the copied list are filled as in the Bitmap faceDetect.
     */
    public FaceDetectResult faceDetect(byte[] nv21, int width, int height, int rotate_angle) {
        FaceDetectResult detectResult = new FaceDetectResult();
        if (nv21 == null || nv21.length != width * height * 3 / 2) {
            MyLog.eTag(TAG, "detectFace, nv21 is " + (nv21 == null ? "null" :
                    ("illegal length:" + nv21.length + ", real:" + width + "x" + height)));
            detectResult.setRetCode(101);
            return detectResult;
        }
        if (rotate_angle != 0 && rotate_angle != 90 && rotate_angle != 180 && rotate_angle != 270) {
            MyLog.eTag(TAG, "detectFace, rotationAngle is illegal value:" + rotate_angle);
            detectResult.setRetCode(101);
            return detectResult;
        }
        long timeBegin = SystemClock.uptimeMillis();
        FaceInfo[] faceInfos = FaceRecognize.detFaceYuv(nv21, width, height, rotate_angle);
        long consumeTime = SystemClock.uptimeMillis() - timeBegin;
        MyLog.dTag(TAG, "detectFace, nv21 consumeTime:" + consumeTime);
        if (faceInfos == null || faceInfos.length == 0) {
            MyLog.wTag(TAG, "detectFace, faceInfos is " + (faceInfos == null ? "null" : "empty"));
            detectResult.setRetCode(102);
        } else {
            detectResult.setRetCode(100);
            detectResult.setMaxFaceInfo(faceInfos[0]);
            ArrayList<FaceInfo> infos = new ArrayList<>(Arrays.asList(faceInfos));
            detectResult.setFaceInfos(infos);
        }
        return detectResult;
    }

    /**
     * Fails if the config is null or this instance is not initialized. Otherwise it returns true
     * whether or not anything changed.
     */
    public synchronized boolean setFaceOperateConfig(FaceOperateConfig config) {
        if (config == null) {
            MyLog.eTag(TAG, "setFaceOperateConfig, config is null.");
            return false;
        }
        if (!inited) {
            MyLog.eTag(TAG, "setFaceOperateConfig, not inited.");
            return false;
        }
        synchronized (sync) {
            // Only the shelter switch and threshold are pushed to the engine. A config differing
            // only in licenseName just replaces sConfig and does not re-run FaceRecognize.init.
            if (config.equals(sConfig)) {
                MyLog.iTag(TAG, "setFaceOperateConfig, config not changed.");
            } else {
                FaceQualityConfig faceQualityConfig = new FaceQualityConfig.Builder()
                        .faceShelterSwitch(config.isFaceShelterSwitch())
                        .shelterSwitchThr(config.getFaceShelterThreshold())
                        .build();
                FaceRecognize.setFaceQualityConfig(faceQualityConfig);
                sConfig = config;
            }
            return true;
        }
    }

    /**
     * Does nothing for an instance that is not initialized, so repeated calls cannot drive the
     * count down more than once.
     */
    public synchronized void unInit() {
        MyLog.dTag(TAG, "unInit.");
        if (!inited) {
            return;
        }
        inited = false;
        synchronized (sync) {
            // When this drops to zero or below, sConfig is cleared and the engine is released.
            // Later inits from any instance then go through initInner again.
            --sInitCount;
            if (sInitCount <= 0) {
                sConfig = null;
                long timeBegin = SystemClock.uptimeMillis();
                FaceRecognize.unInit();
                long consumeTime = SystemClock.uptimeMillis() - timeBegin;
                MyLog.dTag(TAG, "unInit, consumeTime:" + consumeTime);
            }
        }
    }

    /**
     * Three paths, tried in order. If this instance is already initialized, it only reapplies a
     * changed config. If another instance holds the engine, it joins by incrementing the count.
     * Otherwise it performs the real setup through initInner. A null config is replaced by Builder
     * defaults. A non-null context is required, but only the first real setup uses it.
     */
    public synchronized boolean init(Context context, FaceOperateConfig config) {
        if (context == null) {
            return false;
        }
        if (config == null) {
            config = new FaceOperateConfig.Builder().build();
        }
        //excute inited
        if (inited) {
            MyLog.iTag(TAG, "It was inited.");
            // The count is not touched here, so calling init twice on one instance still needs
            // only one unInit.
            synchronized (sync) {
                if (!config.equals(sConfig)) {
                    MyLog.dTag(TAG, "init, config changed.");
                    FaceQualityConfig faceQualityConfig = new FaceQualityConfig.Builder()
                            .faceShelterSwitch(config.isFaceShelterSwitch())
                            .shelterSwitchThr(config.getFaceShelterThreshold())
                            .build();
                    FaceRecognize.setFaceQualityConfig(faceQualityConfig);
                    sConfig = config;
                }
                return true;
            }
        }
        //excute static
        synchronized (sync) {
            // Joining an engine started elsewhere marks this instance inited before comparing
            // configs. The newest config always wins for every instance, because the quality
            // settings are global.
            if (sInitCount > 0) {
                MyLog.iTag(TAG, "It was inited by others.");
                sInitCount++;
                inited = true;
                if (!config.equals(sConfig)) {
                    MyLog.dTag(TAG, "init, config changed.");
                    FaceQualityConfig faceQualityConfig = new FaceQualityConfig.Builder()
                            .faceShelterSwitch(config.isFaceShelterSwitch())
                            .shelterSwitchThr(config.getFaceShelterThreshold())
                            .build();
                    FaceRecognize.setFaceQualityConfig(faceQualityConfig);
                    sConfig = config;
                }
                return true;
            }
            //excute init
            return initInner(context, config);
        }
    }

    /**
     * Synchronized, so the flag is read under the same monitor that init and unInit use when they
     * write it.
     */
    public synchronized boolean isInited() {
        return inited;
    }


}
